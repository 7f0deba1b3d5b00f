/*
 * Checks that a company id and a share URL written through LoginUtils's setters come back through
 * getUserCompanyid and getUserurl, which are spelled differently from the setters, so both
 * spellings must read and write the same stored values.
 */
package com.calberia.juxian.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginUtilsTest {

    @Test
    public void bothSpellingsOfCompanyIdAndShareUrlShareOneKey() {
        Context ctx = RuntimeEnvironment.getApplication();
        LoginUtils.setUserCompanyId(ctx, 7);
        LoginUtils.setUserUrl(ctx, "http://127.0.0.1/share/1");
        assertEquals(7, LoginUtils.getUserCompanyid(ctx));
        assertEquals("http://127.0.0.1/share/1", LoginUtils.getUserurl(ctx));
    }
}
