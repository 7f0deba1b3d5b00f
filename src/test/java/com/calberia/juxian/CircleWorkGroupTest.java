/*
 * Covers the home screen's circle and work-group tabs against StubServer. Tests read and change
 * server state through api. They replace single endpoints with serve, which installs an
 * HttpHandler on the HttpServer that StubServer publishes in a system property. unserve takes that
 * handler away again, and closeHome undoes every replacement after each test so the next test sees
 * the seeded replies. The pull helper fakes pull-to-refresh gestures and withText finds views by
 * their text. The cases cover empty, failed and paged circle lists, the version check's dialog,
 * work-group caching and search, and the chat, call, dial and invite actions.
 */
package com.calberia.juxian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.calberia.juxian.TestSupport.await;
import static com.calberia.juxian.TestSupport.logIn;
import static com.calberia.juxian.TestSupport.next;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calberia.juxian.activity.dynamic.DialogActivity;
import com.calberia.juxian.activity.dynamic.HomeActivity;
import com.calberia.juxian.activity.dynamic.WorkgroupMemberActivity;
import com.calberia.juxian.adapter.WorkGroupAdapter;
import com.calberia.juxian.bean.CircleBean;
import com.calberia.juxian.bean.Version;
import com.calberia.juxian.bean.WorkBean;
import com.calberia.juxian.bean.WorkGroupBean;
import com.calberia.juxian.fragment.CircleFragment;
import com.calberia.juxian.fragment.WorkGroupFragment;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.util.LoginUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import io.rong.callkit.RongCallKit;
import io.rong.calllib.RongCallCommon;
import io.rong.calllib.RongCallSession;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CircleWorkGroupTest {
    private ActivityController<HomeActivity> home;

    /**
     * Runs after every test, failed ones included, so endpoint replacements and the home screen's
     * static tab fragments do not carry over to the next test.
     */
    @After
    public void closeHome() {
        // unserve tolerates endpoints that were never replaced, so all three can be cleared
        // whichever test ran.
        unserve("dynamic_new");
        unserve("dynamic_workgroup");
        unserve("update_ver");
        if (home != null) {
            home.pause().stop().destroy();
        }
    }

    /** A call to the server stand-in as the signed-in user, for the state other screens of the app make. */
    static String api(String name, String... kv) throws IOException {
        StringBuilder url = new StringBuilder(Constants.BASE_URL + "/api/" + name + "?sessionid="
                + LoginUtils.getUserSession(RuntimeEnvironment.getApplication()));
        for (int i = 0; i < kv.length; i += 2) {
            url.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        try (InputStream in = new URL(url.toString()).openStream()) {
            // The \A delimiter makes next() return the whole body as one token; an empty body
            // makes Scanner throw NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** Answers an endpoint with the given reply (replies the seed never gives) until unserve. */
    static void serve(String name, final int code, final String body) {
        server().createContext("/api/" + name, new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                // The body is encoded first so Content-Length is its byte count; the replies hold
                // Chinese text, whose UTF-8 bytes outnumber its characters.
                byte[] out = body.getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(code, out.length);
                ex.getResponseBody().write(out);
                ex.close();
            }
        });
    }

    /**
     * removeContext throws IllegalArgumentException when no context has this path; that case is
     * swallowed.
     */
    static void unserve(String name) {
        try {
            server().removeContext("/api/" + name);
        } catch (IllegalArgumentException notServed) {
            // nothing to undo
        }
    }

    /**
     * StubServer leaves its running HttpServer in the system properties under this key; before it
     * starts, the result is null.
     */
    private static HttpServer server() {
        return (HttpServer) System.getProperties().get("stubserver.running");
    }

    /** A finger pulling the frame down (dy > 0) or up (dy < 0) and letting go. */
    static void pull(View frame, int dy) {
        long t = SystemClock.uptimeMillis();
        frame.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        frame.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 400 + dy, 0));
        frame.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400 + dy, 0));
    }

    /** The shown view with this text, or null. */
    static View withText(View root, String text) {
        // FIND_VIEWS_WITH_TEXT matches text that contains the given text, ignoring case, so a
        // longer label holding it also counts; the first match is returned.
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Waits until an adapter is set and its count equals rows exactly; a larger count keeps
     * waiting too.
     */
    private static void awaitRows(final ListView list, final int rows) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == rows;
            }
        });
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Taps an option of the dialog shown last; if no view there has this text, withText gives null
     * and the click throws.
     */
    private static void sheetItem(String item) {
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), item).performClick();
    }

    @Test
    public void circleShowsEmptyFailedPagesAndRefreshesOnPushReturn() throws Exception {
        logIn("13800000002", "123456");
        // The circle list is replaced with an empty one before the home screen loads it, to reach
        // the empty placeholder.
        serve("dynamic_new", 200, "{\"message\":\"成功\",\"status\":200,\"result\":[]}");
        home = TestSupport.home();
        final View view = CircleFragment.getCircleFragment().getView();
        final View frame = view.findViewById(R.id.rotate_header_list_view_frame);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return withText(view, "暂无数据") != null;
            }
        });
        // The empty reply is swapped for a 500 error; unserve must come first because a second
        // context on the same path is refused.
        unserve("dynamic_new");
        serve("dynamic_new", 500, "{\"message\":\"服务器错误\"}");
        pull(frame, 600);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return withText(view, "加载失败，点击重试") != null;
            }
        });
        unserve("dynamic_new");
        // These seven posts by user id 2 are the newest, so the seventh heads the first page, as
        // the asserts below expect.
        for (int i = 1; i <= 7; i++) {
            api("up_dynamic", "id", "2", "type", "1", "content", "第" + i + "条");
        }
        // With the error reply removed, tapping the failure placeholder retries against the seeded
        // reply.
        withText(view, "加载失败，点击重试").performClick();
        ListView list = (ListView) view.findViewById(R.id.circle_list_view);
        awaitRows(list, 10);//11 posts of the company, 10 a page, newest first
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("李华", text(row, R.id.tv_dynamic_name));
        assertTrue(text(row, R.id.tv_dynamic_formal).startsWith("记者  城市马拉松直播  "));
        assertEquals("第7条", text(row, R.id.tv_dynamic_content));
        // Selecting the last row puts the list at its end, so the upward pull below loads the next
        // page instead of refreshing.
        list.setSelection(9);
        shadowOf(Looper.getMainLooper()).idle();
        pull(frame, -600);
        awaitRows(list, 11);
        // The one row on the second page is the oldest seeded post.
        assertEquals("车展今天上午九点开幕。", ((CircleBean) list.getAdapter().getItem(10)).getContent());

        api("up_dynamic", "id", "2", "type", "1", "content", "推送后的新动态");
        home.pause().stop();//a clicked push brings the open home screen back
        // The extra xiaomi=2 marks the intent as coming from a push; the list is expected to
        // reload from its first page, so the new post comes first and the count falls back to 10.
        home.newIntent(new Intent(home.get(), HomeActivity.class).putExtra("xiaomi", 2)).restart().resume();
        // idleFor moves the main looper's clock forward so delayed work posted by the return can
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        awaitRows(list, 10);
        assertEquals("推送后的新动态", ((CircleBean) list.getAdapter().getItem(0)).getContent());
    }

    @Test
    public void versionCheckOpensTheDialogOnlyForANewerVersion() throws Exception {
        logIn("13800000001", "123456");
        home = TestSupport.home();
        // Four rows show the circle list has loaded, which gives the version check time to reply
        // before its result is checked.
        awaitRows((ListView) CircleFragment.getCircleFragment().getView().findViewById(R.id.circle_list_view), 4);
        assertNull(next());//the server's 1.0 is this version
        // Closing mid-test destroys the screen and drops the replaced endpoints, so the next home
        // screen runs the version check afresh.
        closeHome();
        serve("update_ver", 200, "{\"result\":{\"version\":\"1.1\",\"url\":\"" + Constants.BASE_URL + "/files/juxian.apk\"}}");
        home = TestSupport.home();
        // A one-slot array lets the anonymous Callable keep the intent it found; once it is set,
        // later polls no longer call next().
        final Intent[] dialog = new Intent[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                return dialog[0] != null || (dialog[0] = next()) != null;
            }
        });
        assertEquals(DialogActivity.class.getName(), dialog[0].getComponent().getClassName());
        assertEquals("1.1", ((Version) dialog[0].getParcelableExtra("version_extra")).getVersion());

        closeHome();
        String app = RuntimeEnvironment.getApplication().getPackageName();
        // With 1.9 installed, the server's 1.10 is newer only when the parts after the dot are
        // compared as numbers (10 above 9); as text, 1.10 would sort before 1.9.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(app).versionName = "1.9";
        serve("update_ver", 200, "{\"result\":{\"version\":\"1.10\",\"url\":\"" + Constants.BASE_URL + "/files/juxian.apk\"}}");
        home = TestSupport.home();
        // Cleared so the wait below only accepts an intent started by this new home screen.
        dialog[0] = null;
        await(new Callable<Boolean>() {
            public Boolean call() {
                return dialog[0] != null || (dialog[0] = next()) != null;
            }
        });
        assertEquals("1.10", ((Version) dialog[0].getParcelableExtra("version_extra")).getVersion());
    }

    @Test
    @Config(qualifiers = "h200dp")//the search bar shows only when the rows overflow the screen
    public void workGroupShowsEmptyThenListsCachesAndSearches() throws Exception {
        logIn("13800000002", "123456");
        // An empty group list, served before the screen loads, brings up the empty placeholder.
        serve("dynamic_workgroup", 200, "{\"code\":200,\"message\":\"成功\",\"result\":{\"list\":[],\"share\":{}}}");
        home = TestSupport.home();
        home.get().findViewById(R.id.tv_home_work).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final View view = WorkGroupFragment.getWorkGroupFragment().getView();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return withText(view, "暂无数据") != null;
            }
        });
        // With the replacement gone, the pull below fetches the seeded groups and colleagues.
        unserve("dynamic_workgroup");
        pull(view.findViewById(R.id.rotate_header_list_view_frame), 600);
        ListView list = (ListView) view.findViewById(R.id.circle_list_view);
        awaitRows(list, 3);
        String[] rows = {"采访组", "编辑组", "张明"};//groups, then the colleagues in none
        for (int i = 0; i < rows.length; i++) {
            assertEquals(rows[i], ((WorkGroupBean) list.getAdapter().getItem(i)).getTitle());
        }
        WorkGroupBean group = (WorkGroupBean) list.getAdapter().getItem(0);
        // Set before parcelling, so the read-back below shows that the checked flag survives the
        // trip.
        group.setChecked(true);
        Parcel parcel = Parcel.obtain();//a group and the company's list handed on to another screen
        group.writeToParcel(parcel, 0);
        // The company's list is rebuilt from the reply the load cached under search and written
        // after the group, in the same parcel.
        WorkBean.objectFromData(new JSONObject(MyApplication.getAcache().getAsString("search")).getJSONObject("result").toString())
                .writeToParcel(parcel, 0);
        // Reading must start from position 0; the two objects are then read back in the order they
        // were written.
        parcel.setDataPosition(0);
        WorkGroupBean handed = WorkGroupBean.CREATOR.createFromParcel(parcel);
        // Id, checked flag and first member's title are joined into one string so a single assert
        // covers all three.
        assertEquals("1|true|李华", handed.getId() + "|" + handed.isChecked() + "|" + handed.getUser().get(0).getTitle());
        assertEquals("聚现新闻中心邀请你加入", WorkBean.CREATOR.createFromParcel(parcel).getShare().getTitle());
        // The load also caches the raw reply and saves the share title and link used for
        // invitations.
        assertTrue(MyApplication.getAcache().getAsString("search").contains("\"编辑组\""));
        assertEquals("聚现新闻中心邀请你加入", LoginUtils.getUserTitle(home.get()));
        assertEquals(Constants.BASE_URL + "/share/1", LoginUtils.getUserurl(home.get()));

        EditText search = (EditText) view.findViewById(R.id.et_work);
        assertTrue(search.isShown());
        search.requestFocus();
        // Marks the field as the activity's current focus too, so the activity reports it as
        // focused when the search action runs.
        shadowOf(home.get()).setCurrentFocus(search);
        search.setText("王");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Searching one character leaves a single matching row.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("王芳", ((WorkGroupBean) list.getAdapter().getItem(0)).getTitle());
        search.setText("无此人");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("没有找到相关的搜索结果", ShadowToast.getTextOfLatestToast());
        // Clearing the text alone, with no search action, brings all three rows back.
        search.setText("");
        assertEquals(3, list.getAdapter().getCount());
        serve("dynamic_workgroup", 200, "{\"code\":200,\"message\":\"成功\",\"result\":{\"list\":[],\"share\":{}}}");
        pull(view.findViewById(R.id.rotate_header_list_view_frame), 600);//the company's groups are gone
        // Waits until the cache holds an empty list, proof that the refresh overwrote the earlier
        // reply.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return MyApplication.getAcache().getAsString("search").contains("[]");
            }
        });
        // The same query now finds nothing, since the cached list it searches is empty.
        search.setText("王");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void colleaguesChatCallDialGroupMembersAndInvite() throws Exception {
        logIn("13800000002", "123456");//李华, of 采访组
        home = TestSupport.home();
        home.get().findViewById(R.id.tv_home_work).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View view = WorkGroupFragment.getWorkGroupFragment().getView();
        ListView list = (ListView) view.findViewById(R.id.circle_list_view);
        awaitRows(list, 3);
        View zhang = list.getAdapter().getView(2, null, list);
        // The list grows as conversations start; its size before the tap lets the test check that
        // exactly one more was added.
        List<Conversation> chats = RongIM.getStartedConversations();
        int chatsBefore = chats.size();
        zhang.findViewById(R.id.rl_work).performClick();
        assertEquals("1", chats.get(chats.size() - 1).getTargetId());
        assertEquals("张明", chats.get(chats.size() - 1).getConversationTitle());
        assertEquals(chatsBefore + 1, chats.size());

        // Each call option is picked from a sheet dialog; the last started session shows the media
        // type and target that were chosen.
        List<RongCallSession> calls = RongCallKit.getStartedCalls();
        zhang.findViewById(R.id.iv_call).performClick();
        sheetItem("视频通话");
        assertEquals(RongCallCommon.CallMediaType.VIDEO, calls.get(calls.size() - 1).getMediaType());
        zhang.findViewById(R.id.iv_call).performClick();
        sheetItem("语音通话");
        assertEquals(RongCallCommon.CallMediaType.AUDIO, calls.get(calls.size() - 1).getMediaType());
        assertEquals("1", calls.get(calls.size() - 1).getTargetId());
        zhang.findViewById(R.id.iv_call).performClick();
        sheetItem("拨打电话");
        Intent dial = next();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());//not allowed to call: the dialer
        assertEquals("tel:13800000001", dial.getDataString());
        // startVideo is given a fresh adapter with an empty list, so only the row passed in
        // decides the target.
        new WorkGroupAdapter(new ArrayList<WorkGroupBean>(), home.get()).startVideo((WorkGroupBean) list.getAdapter().getItem(2));
        assertEquals("1", next().getStringExtra("targetId"));//the call screen reads the target as text

        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_group_name).performClick();
        // The member screen is built from the intent that the tap on the group name started.
        WorkgroupMemberActivity members = Robolectric.buildActivity(WorkgroupMemberActivity.class, next()).setup().get();
        assertEquals("采访组", ((TextView) members.findViewById(R.id.my_top_title)).getText().toString());
        ListView memberList = (ListView) members.findViewById(R.id.list_group);
        // The group is expected to list two members.
        assertEquals(2, memberList.getAdapter().getCount());
        memberList.getAdapter().getView(1, null, memberList).performClick();
        assertEquals("3", chats.get(chats.size() - 1).getTargetId());//王芳

        view.findViewById(R.id.view_invite).performClick();
        boolean sent = false;
        // Lines under this tag come from the WeChat SDK; any line starting with sendReq shows the
        // invite tried to send.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10")) {
            sent |= item.msg.startsWith("sendReq");//no WeChat here: the SDK checks for it and stops
        }
        assertTrue(sent);

        View wang = memberList.getAdapter().getView(1, null, memberList);
        wang.findViewById(R.id.iv_call).performClick();
        sheetItem("拨打电话");
        assertEquals(Intent.ACTION_DIAL, next().getAction());//not allowed to call: the dialer, with the number
        // After CALL_PHONE is granted, the same option is expected to call directly instead of
        // opening the dialer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        wang.findViewById(R.id.iv_call).performClick();
        sheetItem("拨打电话");
        assertEquals(Intent.ACTION_CALL, next().getAction());
        WorkgroupMemberActivity none = Robolectric.buildActivity(WorkgroupMemberActivity.class).setup().get();//no list
        assertTrue(withText(none.getWindow().getDecorView(), "暂无数据").isShown());
        closeHome();
        logIn("13800000001", "123456");//张明, in no group: his own row
        home = TestSupport.home();
        home.get().findViewById(R.id.tv_home_work).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list = (ListView) WorkGroupFragment.getWorkGroupFragment().getView().findViewById(R.id.circle_list_view);
        awaitRows(list, 3);
        View self = list.getAdapter().getView(2, null, list);
        chatsBefore = chats.size();
        self.findViewById(R.id.rl_work).performClick();
        // Chatting with oneself is refused with a toast, and the unchanged count shows no
        // conversation was started.
        assertEquals("无法与自己进行会话", ShadowToast.getTextOfLatestToast());
        assertEquals(chatsBefore, chats.size());
        int callsBefore = calls.size();
        self.findViewById(R.id.iv_call).performClick();
        sheetItem("视频通话");
        // A video call to oneself is refused in the same way, and the unchanged count shows no
        // call was started.
        assertEquals("无法与自己进行视频通话", ShadowToast.getTextOfLatestToast());
        assertEquals(callsBefore, calls.size());
    }
}

