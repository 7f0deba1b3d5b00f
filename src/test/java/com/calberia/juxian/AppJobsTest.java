/*
 * Drives the app's login and home screens under Robolectric against StubServer, one test per job a
 * user does. The jobs covered are the singletons the application sets up, phone and WeChat login,
 * the login page's web links, and switching the home tabs. Before each test, startApp resets
 * StubServer and builds a fully set-up LoginActivity. Tests act through view clicks. They then
 * assert on toasts, the saved login data, the intents that next() hands back and the state of the
 * shared tab fragments.
 */
package com.calberia.juxian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.calberia.juxian.TestSupport.await;
import static com.calberia.juxian.TestSupport.next;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.calberia.juxian.activity.dynamic.HomeActivity;
import com.calberia.juxian.activity.other.CommonWebActivity;
import com.calberia.juxian.activity.user.LoginActivity;
import com.calberia.juxian.fragment.CircleFragment;
import com.calberia.juxian.fragment.LiveManagerFragment;
import com.calberia.juxian.fragment.PersonnalCenterFragment;
import com.calberia.juxian.fragment.VideoFragment;
import com.calberia.juxian.fragment.WorkGroupFragment;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.util.LoginUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.xutils.x;

import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
    /**
     * Kept beside the activity so a test can drive the login screen's lifecycle (pause, stop,
     * destroy) after checking what it did.
     */
    private ActivityController<LoginActivity> loginScreen;
    private LoginActivity login;

    @Before
    public void startApp() {
        // Resetting before every test keeps sessions, posts and other server data changed by an
        // earlier test from reaching this one.
        StubServer.start().reset();
        loginScreen = Robolectric.buildActivity(LoginActivity.class).setup();
        login = loginScreen.get();
    }

    /**
     * Fills both fields and taps the login button without waiting, so callers await the network
     * outcome themselves.
     */
    private void logIn(String phone, String password) {
        ((EditText) login.findViewById(R.id.login_phone_et)).setText(phone);
        ((EditText) login.findViewById(R.id.login_password_et)).setText(password);
        login.findViewById(R.id.login_tv).performClick();
    }

    @Test
    public void appStartsOnTheLoginScreen() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertNotNull(MyApplication.getAcache());
        assertNotNull(MyApplication.getHandler());
        assertTrue(ImageLoader.getInstance().isInited());
        assertNotNull(x.app());
        assertTrue(login.findViewById(R.id.login_tv).isShown());
    }

    @Test
    public void phoneLoginSavesTheUserAndOpensHome() throws Exception {
        logIn("", "123456");
        // An empty phone is refused before any request is made, so the toast can be read at once
        // with no wait.
        assertEquals("请您输入手机号码", ShadowToast.getTextOfLatestToast());
        logIn("13800000001", "wrong");
        // A wrong password is only known from the server's reply, so the toast is polled until it
        // appears.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The refused login must leave no saved user behind.
        assertFalse(LoginUtils.isLogin(login));
        logIn("13800000001", "123456");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        // The name and company id are read back from what the successful login saved, here the
        // seeded account for this phone.
        assertEquals("张明", LoginUtils.getUsername(login));
        assertEquals(1, LoginUtils.getUserCompanyid(login));
        assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
        // Tearing the finished login screen down runs its own lifecycle, which is what the next
        // line relies on.
        loginScreen.pause().stop().destroy();
        assertFalse(login.mLocationClient.isStarted());//the closed login screen no longer locates
    }

    @Test
    public void weChatAnswerLogsIn() throws Exception {
        login.findViewById(R.id.we_chat_login_iv).performClick();
        assertNull(next());//no WeChat on the device: nothing is asked
        // Hands the login screen a WeChat authorisation code; the test then waits for the same
        // outcome as a phone login: the screen finishes and the home screen is started.
        TestSupport.weChatAnswers("wx-code-zhangming");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        assertEquals("张明", LoginUtils.getUsername(login));
        assertEquals(HomeActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void loginLinksOpenTheirPages() {
        // The two arrays run in parallel: the link at index i must open the page at the same index
        // of urls.
        int[] links = {R.id.login_forget_pwd_tv, R.id.login_company_tv, R.id.login_enterprise_tv};
        String[] urls = {Constants.URL_FIND_PWD, Constants.URL_REGISTER_COMPANY, Constants.URL_REGISTER_ENTERPRISE};
        for (int i = 0; i < links.length; i++) {
            login.findViewById(links[i]).performClick();
            Intent intent = next();
            assertEquals(CommonWebActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(urls[i], intent.getStringExtra("url"));
        }
    }

    @Test
    public void homeTabsShowTheirFragmentsAndKeepTheOthers() throws Exception {
        // The circle tab is the one expected to be visible as soon as the home screen is set up.
        ActivityController<HomeActivity> screen = TestSupport.home();
        HomeActivity home = screen.get();
        assertTrue(CircleFragment.getCircleFragment().isVisible());
        int[] tabs = {R.id.tv_home_work, R.id.tv_home_live, R.id.tv_home_mine};
        // The fragments come from static getters, so these same instances are compared on every
        // tap and after the screen is destroyed.
        android.support.v4.app.Fragment[] fragments = {WorkGroupFragment.getWorkGroupFragment(),
                LiveManagerFragment.getLiveManagerFragment(), PersonnalCenterFragment.getPersonalCenterFragment()};
        for (int i = 0; i < tabs.length; i++) {
            home.findViewById(tabs[i]).performClick();
            // Tab switches are posted to the main looper; idling runs them before visibility is
            // checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(fragments[i].isVisible());
            // Switching away hides the circle fragment but keeps it added, so its state survives
            // the tab change.
            assertTrue(CircleFragment.getCircleFragment().isAdded());
            assertTrue(CircleFragment.getCircleFragment().isHidden());
        }
        home.findViewById(R.id.tv_home_circle).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(CircleFragment.getCircleFragment().isVisible());
        assertTrue(PersonnalCenterFragment.getPersonalCenterFragment().isAdded());
        android.support.v4.app.Fragment circle = CircleFragment.getCircleFragment();
        android.support.v4.app.Fragment page = VideoFragment.getVideoFragment();//a page of the live tab
        assertTrue(page.isAdded());
        screen.pause().stop().destroy();//the closed home screen's tabs, and the views they hold, go with it
        // Once the screen is destroyed the getters hand out new instances, so a later home screen
        // does not reuse fragments tied to the dead one.
        assertNotSame(circle, CircleFragment.getCircleFragment());
        assertNotSame(page, VideoFragment.getVideoFragment());
        android.support.v4.app.Fragment[] next = {WorkGroupFragment.getWorkGroupFragment(),
                LiveManagerFragment.getLiveManagerFragment(), PersonnalCenterFragment.getPersonalCenterFragment()};
        for (int i = 0; i < tabs.length; i++) {
            assertNotSame(fragments[i], next[i]);
        }
    }
}
