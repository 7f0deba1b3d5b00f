/*
 * Drives the personal-centre screens in Robolectric against the test server. Each test logs in
 * through TestSupport, builds an activity, clicks views, and checks the started intents, toasts,
 * prefs and server data. toast and shows wrap a condition in a Callable for TestSupport.await to
 * poll. open clicks a view and polls TestSupport.next until an intent has started, because some
 * entries query the server before they navigate. find walks a view tree to reach the pickers
 * inside the date-time dialog. CircleWorkGroupTest.serve forces one failing reply, and unserve in
 * finally removes it again.
 */
package com.calberia.juxian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.calberia.juxian.TestSupport.await;
import static com.calberia.juxian.TestSupport.logIn;
import static com.calberia.juxian.TestSupport.next;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.calberia.juxian.activity.dynamic.HomeActivity;
import com.calberia.juxian.activity.livemsg.AppointActivity;
import com.calberia.juxian.activity.livemsg.PublicActivity;
import com.calberia.juxian.activity.mycenter.BindWeChatActivity;
import com.calberia.juxian.activity.mycenter.CreateLiveActivity;
import com.calberia.juxian.activity.mycenter.MyTaskActivity;
import com.calberia.juxian.activity.mycenter.OneLiveActivity;
import com.calberia.juxian.activity.mycenter.PersonalCenterActivity;
import com.calberia.juxian.activity.mycenter.SettingActivity;
import com.calberia.juxian.activity.mycenter.XuantiManagerActivity;
import com.calberia.juxian.activity.other.CommonWebActivity;
import com.calberia.juxian.activity.user.LoginActivity;
import com.calberia.juxian.fragment.PersonnalCenterFragment;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.service.MyLocationService;
import com.calberia.juxian.service.NetworkStateService;
import com.calberia.juxian.util.ActivitiesManager;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.PrefUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PersonalCenterTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Only the latest toast counts, so a matching toast followed by another one fails
                // the check.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    private static Callable<Boolean> shows(final TextView view, final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Compares the whole text, not a substring.
                return text.equals(view.getText().toString());
            }
        };
    }

    /** Clicks the view and waits for the screen it opens (some entries ask the server first). */
    private static Intent open(View view) throws Exception {
        view.performClick();
        // A one-slot array lets the anonymous Callable keep the first intent across polls, since
        // next() consumes whatever it returns.
        final Intent[] started = new Intent[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Short-circuit: once an intent is held, next() is not called again, so a second
                // started activity is not consumed here.
                return started[0] != null || (started[0] = next()) != null;
            }
        });
        return started[0];
    }

    @Test
    public void personalCenterTabShowsTheServerProfileOpensEveryEntryAndSharesTheInvite() throws Exception {
        logIn("13800000001", "123456");
        // Sets a stale local name first, so the await below proves that the tab replaced it with
        // the server's name.
        LoginUtils.setUsername(app, "旧名");
        ActivityController<HomeActivity> controller = TestSupport.home();
        HomeActivity home = controller.get();
        // Switches to the mine tab. idle lets the fragment attach before its view is read through
        // the static accessor.
        home.findViewById(R.id.tv_home_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View tab = PersonnalCenterFragment.getPersonalCenterFragment().getView();
        await(shows((TextView) tab.findViewById(R.id.center_name_tv), "张明"));
        assertNotNull(((ImageView) tab.findViewById(R.id.center_avatar_iv)).getDrawable());
        // Parallel to screens: entry i must open screens[i]. The video and image-text entries both
        // open PublicActivity and differ only in the title extra.
        int[] entries = {R.id.my_user_center, R.id.my_live_layout, R.id.my_video_layout, R.id.my_image_text_layout,
                R.id.my_help_layout, R.id.my_set_layout, R.id.my_task, R.id.my_xuanti};
        Class<?>[] screens = {BindWeChatActivity.class, CreateLiveActivity.class, PublicActivity.class, PublicActivity.class,
                CommonWebActivity.class, SettingActivity.class, MyTaskActivity.class, XuantiManagerActivity.class};
        Intent[] intents = new Intent[entries.length];
        for (int i = 0; i < entries.length; i++) {
            // Opened one at a time, because each open consumes exactly one started intent.
            intents[i] = open(tab.findViewById(entries[i]));
            assertEquals(screens[i].getName(), intents[i].getComponent().getClassName());
        }
        assertEquals(1, intents[0].getIntExtra("isWeiXinBind", 0));//张明 is bound to WeChat
        assertEquals("我的视频", intents[2].getStringExtra("title"));
        assertEquals("我的图文", intents[3].getStringExtra("title"));
        assertEquals("http://helpcenter.example/h5/question.html", intents[4].getStringExtra("url"));//not loaded

        tab.findViewById(R.id.ll_invite).performClick();
        Dialog invite = ShadowDialog.getLatestDialog();
        // Reaches the share sheet by child position inside the dialog's content frame, so any
        // change to that layout breaks the lookup.
        ViewGroup sheet = (ViewGroup) ((ViewGroup) invite.findViewById(android.R.id.content)).getChildAt(0);
        ((ViewGroup) sheet.getChildAt(0)).getChildAt(0).performClick();//微信好友
        await(new Callable<Boolean>() {//no WeChat on the device: the SDK refuses the share the code hands it
            public Boolean call() {
                // Scans every log line for the one the share code writes with the invite address
                // and title. That address is built from BASE_URL.
                for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                    if (item.msg.contains("地址--->" + Constants.BASE_URL + "/share/1,标题--->聚现新闻中心邀请你加入")) {
                        return true;
                    }
                }
                return false;
            }
        });
        // The share attempt must not start any screen.
        assertNull(next());
        controller.destroy();
    }

    @Test
    public void personalCenterScreenShowsTheProfileAndOpensHelp() throws Exception {
        logIn("13800000002", "123456");
        // The same stale-name check as above, this time for the standalone activity.
        LoginUtils.setUsername(app, "旧名");
        PersonalCenterActivity center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        await(shows((TextView) center.findViewById(R.id.center_name_tv), "李华"));
        Intent help = open(center.findViewById(R.id.my_help_layout));
        assertEquals(CommonWebActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("http://help.example/h5/question.html", help.getStringExtra("url"));//not loaded
        // This account is not bound, so the extra is 0. The default -1 tells a missing extra apart
        // from 0.
        assertEquals(0, open(center.findViewById(R.id.my_user_center)).getIntExtra("isWeiXinBind", -1));
        center.findViewById(R.id.my_top_back).performClick();
        assertTrue(center.isFinishing());
    }

    @Test
    public void settingsKeepTheSwitchesClearTheImageCacheAndLogOut() throws Exception {
        logIn("13800000001", "123456");
        MiPushClient.setAlias(app, "13800000001", null);//as the home screen does
        // Starts with the flow switch off, so creating the screen stops NetworkStateService, which
        // is checked next.
        PrefUtils.setBoolean(app, "mFlow_state", false);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        CheckBox flow = (CheckBox) settings.findViewById(R.id.my_flow_cb);
        CheckBox location = (CheckBox) settings.findViewById(R.id.my_close_location_cb);
        assertFalse(flow.isChecked());
        // Each getNextStopped/StartedService call consumes one recorded event, so these asserts
        // follow the order in which the screen acts.
        assertEquals(NetworkStateService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        flow.performClick();
        assertTrue(PrefUtils.getBoolean(app, "mFlow_state", false));
        assertEquals(NetworkStateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        location.performClick();
        // The default passed is true, so a missing key would fail this assert; only a stored false
        // passes.
        assertFalse(PrefUtils.getBoolean(app, "location_service_state", true));
        assertEquals(MyLocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // A second SettingActivity reads the saved pref, so its location box must start unchecked.
        assertFalse(Robolectric.buildActivity(SettingActivity.class).setup().get().<CheckBox>findViewById(R.id.my_close_location_cb).isChecked());

        assertEquals(AppointActivity.class.getName(), open(settings.findViewById(R.id.my_set_live)).getComponent().getClassName());
        assertEquals(Constants.URL_ABOUT_US, open(settings.findViewById(R.id.my_about_us_layout)).getStringExtra("url"));

        final ImageLoader loader = ImageLoader.getInstance();
        // Seeds both image caches so the clean action has something to remove from each.
        loader.getDiskCache().save("http://img/1", new ByteArrayInputStream(new byte[]{1, 2, 3}), null);
        loader.getMemoryCache().put("http://img/1_10x10", Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        settings.findViewById(R.id.my_clean_cache_layout).performClick();
        assertEquals("清理成功!", ShadowToast.getTextOfLatestToast());
        // The memory cache is checked at once, while the disk entry is polled below.
        assertTrue(loader.getMemoryCache().keys().isEmpty());
        await(new Callable<Boolean>() {
            public Boolean call() {
                File file = loader.getDiskCache().get("http://img/1");
                // Passes whether the cache returns no file or a file that no longer exists.
                return file == null || !file.exists();
            }
        });

        settings.findViewById(R.id.my_set_exit_login_tv).performClick();
        assertFalse(LoginUtils.isLogin(app));
        // After logout the stored session is a single space, not empty.
        assertEquals(" ", LoginUtils.getUserSession(app));
        // The alias set at the start of the test must be removed by logout.
        assertFalse(MiPushClient.getAllAlias(app).contains("13800000001"));
        assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(settings.isFinishing());
        // Logout also empties the ActivitiesManager stack.
        assertEquals(0, ActivitiesManager.getInstance().stackSize());
    }

    @Test
    public void bindWeChatSendsTheAnswerAndUnbindsWithTheServersMessage() throws Exception {
        logIn("13800000002", "123456");
        BindWeChatActivity bind = Robolectric.buildActivity(BindWeChatActivity.class).setup().get();
        View bindNow = bind.findViewById(R.id.bind_now_tv);
        View unbindNow = bind.findViewById(R.id.unbind_now_tv);
        bindNow.performClick();
        assertNull(next());//no WeChat on the device: nothing is asked
        // Feeds in the code as if WeChat had answered the bind request, which lets the bind reach
        // the server.
        TestSupport.weChatAnswers("wx-code-guest");
        await(toast("绑定成功"));
        assertEquals(View.GONE, bindNow.getVisibility());
        assertEquals(View.VISIBLE, unbindNow.getVisibility());

        unbindNow.performClick();
        await(toast("解绑成功"));
        assertEquals(View.VISIBLE, bindNow.getVisibility());
        // Unbinding a second time, with nothing bound, shows the server's not-bound message and
        // leaves only the bind button visible.
        unbindNow.performClick();
        await(toast("尚未绑定微信"));
        assertEquals(View.VISIBLE, bindNow.getVisibility());
        assertEquals(View.GONE, unbindNow.getVisibility());
    }

    /**
     * Depth-first, pre-order: returns root itself if it is of the type, otherwise the first match
     * among its descendants, or null. A view that is not a ViewGroup ends the loop at once.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void createLiveSendsTheFormAndShowsTheCreatedLive() throws Exception {
        logIn("13800000003", "123456");
        CreateLiveActivity create = Robolectric.buildActivity(CreateLiveActivity.class).setup().get();
        // With an empty title, the create button shows the name prompt and starts nothing.
        create.findViewById(R.id.one_living_create_now_tv).performClick();
        assertEquals("请您输入直播名称", ShadowToast.getTextOfLatestToast());
        assertNull(next());

        ((EditText) create.findViewById(R.id.one_living_input_title_tv)).setText("夜间新闻直播");
        create.findViewById(R.id.one_living_time_layout).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        View pickers = picker.getWindow().getDecorView();
        // DatePicker months are zero-based, so month 0 appears as 01 in the label checked below.
        find(pickers, DatePicker.class).updateDate(2030, 0, 2);
        find(pickers, TimePicker.class).setHour(21);
        find(pickers, TimePicker.class).setMinute(30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2030年01月02日 21:30", ((TextView) create.findViewById(R.id.one_living_time_tv)).getText().toString());
        create.findViewById(R.id.one_living_exceptional_cb).performClick();
        ((EditText) create.findViewById(R.id.one_living_price_et)).setText("9.9");
        ((EditText) create.findViewById(R.id.one_living_introduced_cb)).setText("城区夜间新闻");
        // A 500 reply for the create request exercises the failure toast. The check after it makes
        // sure the progress dialog is no longer showing.
        CircleWorkGroupTest.serve("create_personal_live", 500, "");
        try {
            create.findViewById(R.id.one_living_create_now_tv).performClick();
            await(toast("网络连接不可用，请稍后重试"));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            CircleWorkGroupTest.unserve("create_personal_live");
        }
        // After unserve the real endpoint answers, and open waits for the OneLiveActivity intent.
        Intent shown = open(create.findViewById(R.id.one_living_create_now_tv));
        assertEquals(OneLiveActivity.class.getName(), shown.getComponent().getClassName());
        assertTrue(create.isFinishing());
        assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
        String acts = new Scanner(new URL(Constants.URL_ACT_LIVE + "?page=1&sessionid=" + LoginUtils.getUserSession(app))
                .openStream(), "UTF-8").useDelimiter("\\A").next();
        // Expected start_time, in seconds: the label text parsed with the same pattern, then
        // milliseconds divided by 1000.
        long start = new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA).parse("2030年01月02日 21:30").getTime() / 1000;
        // A raw substring match, so the fields must appear in exactly this order and format in the
        // list JSON.
        assertTrue(acts, acts.contains("\"start_time\":\"" + start + "\",\"awardable\":1,\"paydable\":1,\"price\":\"9.9\""));

        // Built from the intent the create screen started, so it shows the live that was just
        // created.
        OneLiveActivity live = Robolectric.buildActivity(OneLiveActivity.class, shown).setup().get();
        assertEquals("夜间新闻直播", ((TextView) live.findViewById(R.id.tv_actdes_title)).getText().toString());
        assertEquals("城区夜间新闻", ((TextView) live.findViewById(R.id.tv_videodesc_content)).getText().toString());
        assertTrue(((TextView) live.findViewById(R.id.tv_actdes_date)).getText().toString().contains("2030"));
    }
}
