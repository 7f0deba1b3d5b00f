/*
 * Covers three areas: the push receiver, the image preview pager, and the location page opened
 * from the home screen. push broadcasts an intent shaped like one from the push SDK to the app's
 * receiver. It idles the main looper so the receiver runs, then returns the next started intent,
 * or null. clicked builds a notification whose extras carry the task id, publisher flag and
 * content that the receiver routes on. lastHomeLog returns the newest HomeActivity log line, which
 * shows that a push also reached that screen's log display.
 */
package com.calberia.juxian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.calberia.juxian.TestSupport.logIn;
import static com.calberia.juxian.TestSupport.next;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calberia.juxian.activity.dynamic.HomeActivity;
import com.calberia.juxian.activity.dynamic.ImagePreviewActivity;
import com.calberia.juxian.activity.dynamic.PublicUseActivity;
import com.calberia.juxian.activity.mycenter.TaskDescActivity;
import com.calberia.juxian.activity.mycenter.XuantiDescActivity;
import com.calberia.juxian.bean.PhotoBean;
import com.calberia.juxian.fragment.BigPhotoFragment;
import com.calberia.juxian.fragment.LocationFragment;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PushPreviewLocationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** What the push service hands the app's receiver. */
    private Intent push(String type, Serializable message) {
        // setPackage limits delivery to this app's receivers.
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION).setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_TYPE, type).putExtra(PushMessageReceiver.EXTRA_MESSAGE, message));
        shadowOf(Looper.getMainLooper()).idle();
        return next();
    }

    private static MiPushMessage clicked(String content, String taskId, String publisher) {
        Map<String, String> extra = new HashMap<>();
        extra.put("task_id", taskId);
        extra.put("task_pub_id", publisher);
        extra.put("content", content);
        return new MiPushMessage(content, null, "13800000001", true, extra);
    }

    private static String lastHomeLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("HomeActivity");
        // Throws if HomeActivity has logged nothing yet; callers run only after the home screen is
        // up.
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void pushesLogReachHomeAndClicksOpenTheirScreens() throws Exception {
        logIn("13800000001", "123456");
        // The home screen must exist so that pushes have a screen to log to.
        TestSupport.home();
        shadowOf(Looper.getMainLooper()).idle();
        // logList holds the newest entry at index 0.
        assertTrue(HomeActivity.logList.get(0).endsWith("设置别名成功: 13800000001"));//HomeActivity's own alias
        push(PushMessageReceiver.TYPE_PASS_THROUGH, new MiPushMessage("开会通知", null, "13800000001", false, null));
        assertTrue(HomeActivity.logList.get(0).endsWith(" 收到透传消息: 开会通知"));
        assertEquals(HomeActivity.logList.get(0), lastHomeLog());//refreshLogInfo
        push(PushMessageReceiver.TYPE_ARRIVED, new MiPushMessage("新任务", null, null, true, null));
        assertTrue(lastHomeLog().endsWith(" 收到通知消息: 新任务"));
        // A null type carries a command result; this failed topic subscription must be logged with
        // its reason.
        push(null, new MiPushCommandMessage("subscribe-topic", Arrays.asList("news"), 1, "network error"));
        assertTrue(lastHomeLog().endsWith("订阅主题失败: network error"));

        Intent topic = push(PushMessageReceiver.TYPE_CLICKED, clicked("您有新的选题待审核", "12", "1"));
        assertTrue(lastHomeLog().endsWith(" 点击了通知消息: 您有新的选题待审核"));
        assertEquals(XuantiDescActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("12", topic.getStringExtra("id"));
        assertEquals(1, topic.getIntExtra("type", -1));//published by this user
        // NEW_TASK is needed because the receiver starts the activity from a non-activity context.
        assertTrue((topic.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Different content routes to the task detail, and the publisher flag "2" passes through
        // as the type extra.
        Intent task = push(PushMessageReceiver.TYPE_CLICKED, clicked("您有新的任务", "7", "2"));
        assertEquals(TaskDescActivity.class.getName(), task.getComponent().getClassName());
        assertEquals("2", task.getStringExtra("type"));
        // An empty task id routes to HomeActivity instead of a detail screen.
        Intent home = push(PushMessageReceiver.TYPE_CLICKED, clicked("系统消息", "", "1"));
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(2, home.getIntExtra("xiaomi", 0));//a screen is open
    }

    @Test
    public void imagePreviewPagesFromTheGivenPhoto() {
        ArrayList<PhotoBean> photos = new ArrayList<>();
        for (String name : new String[]{"a", "b", "c"}) {
            photos.add(new PhotoBean("http://127.0.0.1/files/" + name + ".jpg"));
        }
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, new Intent(app,
                ImagePreviewActivity.class).putExtra("selected_path_extra", photos).putExtra("position_extra", 2)).setup().get();
        ViewPager pager = (ViewPager) preview.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        // After the pager moved to page 0, instantiateItem returns the fragment it already holds
        // for that page.
        BigPhotoFragment page = (BigPhotoFragment) pager.getAdapter().instantiateItem(pager, 0);
        assertTrue(page.getView() instanceof ImageView);
        preview.findViewById(R.id.iv_cancle).performClick();
        assertTrue(preview.isFinishing());
    }

    @Test
    public void locationPageShowsWhereTheDeviceIsUnderTheCompanyName() throws Exception {
        logIn("13800000001", "123456");
        // With permissions granted and a last-known network fix, the location fragment has
        // coordinates without waiting for updates.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(39.9042);
        here.setLongitude(116.4074);
        here.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        HomeActivity home = TestSupport.home().get();
        home.findViewById(R.id.tv_location).performClick();
        ActivityController<PublicUseActivity> screen = Robolectric.buildActivity(PublicUseActivity.class, next()).setup();
        PublicUseActivity page = screen.get();
        // idle lets the fragment fill in the location text.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("聚现新闻中心", ((TextView) page.findViewById(R.id.my_top_title)).getText().toString());
        String shown = ((TextView) LocationFragment.getLocationFragment().getView()).getText().toString();
        assertTrue(shown, shown.contains("经度：116.4074") && shown.contains("纬度：39.9042"));
        screen.recreate();//turned
        // After recreation the container must hold one child, so the fragment is not added twice.
        assertEquals(1, ((ViewGroup) screen.get().findViewById(R.id.home_content_fl)).getChildCount());
    }
}
