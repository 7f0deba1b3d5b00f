/*
 * Checks that a string stored in ACache with a time-to-live of 1 reads back at once, is gone after
 * 1.1 s, and that a key never stored reads as null.
 */
package com.calberia.juxian.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ACacheTest {

    @Test
    public void valueReadsUntilItsTimeToLiveHasPassed() throws InterruptedException {
        ACache cache = ACache.get(RuntimeEnvironment.getApplication());
        cache.put("search", "{\"list\":[]}", 1);
        assertEquals("{\"list\":[]}", cache.getAsString("search"));
        Thread.sleep(1100);
        assertNull(cache.getAsString("search"));
        assertNull(cache.getAsString("never-put"));
    }
}
