package com.calberia.juxian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.calberia.juxian.TestSupport.await;
import static com.calberia.juxian.TestSupport.next;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calberia.juxian.activity.livemsg.ColumnActivity;
import com.calberia.juxian.activity.mycenter.AssignXuanTiActivity;
import com.calberia.juxian.activity.mycenter.CreatBaoTiActivity;
import com.calberia.juxian.activity.mycenter.TopicEditActivity;
import com.calberia.juxian.activity.mycenter.TopicerActivity;
import com.calberia.juxian.activity.mycenter.XuanTiCheckActivity;
import com.calberia.juxian.activity.mycenter.XuantiDescActivity;
import com.calberia.juxian.activity.mycenter.XuantiManagerActivity;
import com.calberia.juxian.bean.TopicBean;
import com.calberia.juxian.bean.TopicDescBean;
import com.calberia.juxian.bean.WorkGroupBean;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.PreCreateLiveUtil;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** The topic screens of the personal centre, run against the server stand-in as 张明, the reviewer. */
@RunWith(RobolectricTestRunner.class)
public class TopicsTest {

    @Before
    public void logInAsReviewer() throws Exception {
        TestSupport.logIn("13800000001", "123456");
    }

    @Test
    public void managerShowsBothCountsAndOpensTheLists() throws Exception {
        post(Constants.URL_XUANTI_UP, "task_type=1&name=a&desc=d");
        // The inner post runs first and its topic id feeds the check; type=1 passes that topic.
        // Both topics count as raised (2), but only "a" still waits for review (1).
        post(Constants.URL_XAUNTI_CHECK, "type=1&id=" + post(Constants.URL_XUANTI_UP, "task_type=1&name=b&desc=d"));
        XuantiManagerActivity hub = Robolectric.buildActivity(XuantiManagerActivity.class).setup().get();
        // The hub fills its counts from a server reply, so the first one is polled before the
        // second is read directly.
        waitText(hub, R.id.tv_mytask_num, "(1)");//to review
        assertEquals("(2)", text(hub, R.id.tv_assigntask_num));//raised
        // rows and screens are parallel arrays. next() consumes each started intent, so every
        // assertion sees only the activity its own click started.
        int[] rows = {R.id.ll_mytask, R.id.ll_assigntsk, R.id.my_top_store};
        Class<?>[] screens = {XuanTiCheckActivity.class, AssignXuanTiActivity.class, CreatBaoTiActivity.class};
        for (int i = 0; i < rows.length; i++) {
            hub.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), next().getComponent().getClassName());
        }
    }

    @Test
    public void listsPageByTenRefreshLoadMoreAndReloadAfterTheDetail() throws Exception {
        AssignXuanTiActivity raised = Robolectric.buildActivity(AssignXuanTiActivity.class).setup().get();
        // Advancing the main looper by 100 ms runs work the list posted with a delay at creation,
        // before polling for the empty text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitText(raised, R.id.empty_tv, "暂无选题");
        assertTrue(raised.findViewById(R.id.empty_tv).isShown());
        // A refresh that still finds nothing must end its refreshing state and leave the empty
        // view shown.
        pull(raised, 1);//still empty
        String newest = null;
        // Twelve topics are one more page than the list's ten. newest ends as t12's id.
        for (int i = 1; i <= 12; i++) {
            newest = post(Constants.URL_XUANTI_UP, "task_type=1&desc=d&name=t" + i);
        }
        final ListView list = (ListView) raised.findViewById(R.id.list_ass_task);
        pull(raised, 1);
        // The first page holds ten rows, newest first, so it runs from t12 down to t3.
        waitCount(list, 10);
        assertTrue(!raised.findViewById(R.id.empty_tv).isShown());
        // Selecting row 9 leaves the list at its last row, so the upward drag below acts as a
        // load-more.
        list.setSelection(9);
        pull(raised, -1);
        waitCount(list, 12);
        // The second page is appended after the first, so the oldest topic, t1, lands at index 11.
        assertEquals("t1", ((TopicBean) list.getAdapter().getItem(11)).getName());
        // getView builds a fresh row for position 0 (t12) and clicks it. The detail intent carries
        // that topic's id and type 1, the raised view.
        list.getAdapter().getView(0, null, list).performClick();
        Intent detail = next();
        assertEquals(newest, detail.getStringExtra("id"));
        assertEquals(1, detail.getIntExtra("type", -1));

        // All twelve topics still wait for review, so this list's first page also holds ten rows.
        // Its rows open the detail with type 0.
        XuanTiCheckActivity check = Robolectric.buildActivity(XuanTiCheckActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        final ListView toReview = (ListView) check.findViewById(R.id.list_ass_task);
        waitCount(toReview, 10);
        toReview.getAdapter().getView(0, null, toReview).performClick();
        detail = next();
        assertEquals(0, detail.getIntExtra("type", -1));
        // The opened topic (t12) is passed on the server, and then the return from the detail is
        // simulated. The list reloads without t12, so t11 heads it.
        post(Constants.URL_XAUNTI_CHECK, "type=1&id=" + detail.getStringExtra("id"));
        shadowOf(check).receiveResult(detail, 0, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "t11".equals(((TopicBean) toReview.getAdapter().getItem(0)).getName());
            }
        });
    }

    @Test
    public void reviewerPassesOrRejectsAndThePublisherCompletes() throws Exception {
        // Type 0 opens the reviewer's view of the new topic, where the pass and reject rows are
        // offered.
        XuantiDescActivity desc = openDetail(post(Constants.URL_XUANTI_UP, "task_type=1&name=a&desc=d"), 0);
        waitText(desc, R.id.tv_check, "等待审核");
        assertTrue(desc.findViewById(R.id.ll_xuanti_complete).isShown());
        // Passing asks for confirmation first; the status only changes after confirm() clicks the
        // dialog button.
        desc.findViewById(R.id.rl_access).performClick();
        confirm();
        waitText(desc, R.id.tv_check, "审核通过");
        assertEquals("张明", text(desc, R.id.tv_checker));
        // Only a passed topic is completed here. Completion shows the separate complete panel.
        desc.findViewById(R.id.rl_topic_complete).performClick();
        confirm();
        waitText(desc, R.id.tv_check_complete, "选题完成");
        assertTrue(desc.findViewById(R.id.ll_check_complete).isShown());

        desc = openDetail(post(Constants.URL_XUANTI_UP, "task_type=1&name=b&desc=d"), 0);
        waitText(desc, R.id.tv_check, "等待审核");
        // The second topic is rejected instead. A rejected topic then offers the edit row and
        // hides the complete panel.
        desc.findViewById(R.id.rl_kill).performClick();
        confirm();
        waitText(desc, R.id.tv_check, "不通过");
        assertTrue(desc.findViewById(R.id.rl_topic_edit).isShown());
        assertTrue(!desc.findViewById(R.id.ll_xuanti_complete).isShown());
    }

    @Test
    public void rejectedTopicIsEditedAndTheDetailReloads() throws Exception {
        // The start field is sent in epoch seconds, as the app sends it. task_type=2 and users=2
        // come back in the form as the column and handler names asserted below.
        String id = post(Constants.URL_XUANTI_UP, "task_type=2&name=old&desc=d&users=2&start=" + seconds("2024年05月01日 10:00"));
        // type=2 rejects the topic, which is what lets the detail offer editing.
        post(Constants.URL_XAUNTI_CHECK, "type=2&id=" + id);
        // Type 1 opens the raised view of the topic.
        XuantiDescActivity desc = openDetail(id, 1);
        waitText(desc, R.id.tv_check, "不通过");
        desc.findViewById(R.id.rl_topic_edit).performClick();
        // The request intent is kept so it can be passed back to the detail with the form's
        // result.
        Intent request = next();
        ActivityController<TopicEditActivity> form = Robolectric.buildActivity(TopicEditActivity.class, request).setup();
        TopicEditActivity edit = form.get();
        assertEquals("old", text(edit, R.id.create_living_input_title_tv));
        assertEquals("专题报道", text(edit, R.id.column_type));
        assertEquals("李华", text(edit, R.id.tv_maker));
        assertEquals("2024年05月01日 10:00", text(edit, R.id.tv_opentime));
        ((TextView) edit.findViewById(R.id.create_living_input_title_tv)).setText("new");
        ((TextView) edit.findViewById(R.id.tv_opentime)).setText("2024年06月01日 09:00");
        ((TextView) edit.findViewById(R.id.tv_endtime)).setText("2024年06月02日 18:00");
        // The column pick is written to the preferences where ColumnActivity stores it. The pause
        // and resume that follow make the form reread it.
        PreCreateLiveUtil.setInt(edit, "columnid", 1);//as ColumnActivity stores a pick
        PreCreateLiveUtil.setString(edit, "columnname", "新闻直播");
        form.pause().resume();
        edit.findViewById(R.id.publish_task).performClick();
        waitFinished(edit);
        assertEquals(1, shadowOf(edit).getResultCode());
        // A publish clears the stored pick, so the next form does not start with it.
        assertEquals("", PreCreateLiveUtil.getString(edit, "columnname", ""));//not offered to the next form
        // Result code 1 makes the detail reload: it shows the new name and column, and the status
        // goes back to waiting.
        shadowOf(desc).receiveResult(request, 1, null);
        waitText(desc, R.id.tv_xuanti_name, "new");
        assertEquals("新闻直播", text(desc, R.id.tv_coloumn_name));
        assertEquals("等待审核", text(desc, R.id.tv_check));
        // The server keeps the start time under publish_time, in epoch seconds.
        assertEquals(seconds("2024年06月01日 09:00"), new JSONObject(send(Constants.URL_XAUNTI_ASSIGN, "id=" + id))
                .getJSONObject("result").getString("publish_time"));//the start field
    }

    @Test
    public void topicIsSubmittedWithColumnHandlersAndStartTime() throws Exception {
        ActivityController<CreatBaoTiActivity> form = Robolectric.buildActivity(CreatBaoTiActivity.class).setup();
        CreatBaoTiActivity creat = form.get();
        // The form first loads a default column from the server, so it is polled before anything
        // is clicked.
        waitText(creat, R.id.column_type, "新闻直播");
        creat.findViewById(R.id.publish_task).performClick();
        // An empty title is rejected with a toast before any request is sent.
        assertEquals("请输入选题名称", ShadowToast.getTextOfLatestToast());

        creat.findViewById(R.id.ll_column).performClick();
        Intent pick = next();
        // The column picker is opened with type 4.
        assertEquals(4, pick.getIntExtra("type", 0));
        ColumnActivity columns = Robolectric.buildActivity(ColumnActivity.class, pick).setup().get();
        final ListView columnList = (ListView) columns.findViewById(R.id.column_list_view);
        waitCount(columnList, 2);
        // Position 1 is the second column. ColumnActivity stores the pick, and the pause and
        // resume make the form reread it.
        columnList.performItemClick(null, 1, 1);
        form.pause().resume();
        assertEquals("专题报道", text(creat, R.id.column_type));

        // No handlers are chosen yet, so the picker receives an empty id string; rows 1 and 2 are
        // ticked.
        TopicerActivity topicer = pickHandlers(creat, "", 1, 2);
        assertEquals("李华,王芳", text(creat, R.id.tv_maker));
        // The second opening passes the ids of the earlier picks ("2,3"), and ticking row 3 adds a
        // third name.
        topicer = pickHandlers(creat, "2,3", 3);
        // Adapter positions are row plus one for the pull header, so rows 1 and 2 sit at positions
        // 2 and 3.
        assertTrue(((WorkGroupBean) listOf(topicer).getItemAtPosition(2)).isChecked());//李华 and 王芳 stay ticked
        assertTrue(((WorkGroupBean) listOf(topicer).getItemAtPosition(3)).isChecked());
        assertEquals("李华,王芳,赵强", text(creat, R.id.tv_maker));

        ((TextView) creat.findViewById(R.id.create_living_input_title_tv)).setText("地铁新线开通");
        ((TextView) creat.findViewById(R.id.one_living_introduced_cb)).setText("早高峰实测");
        ((TextView) creat.findViewById(R.id.tv_opentime)).setText("2024年05月01日 10:00");
        ((TextView) creat.findViewById(R.id.tv_endtime)).setText("2024年05月02日 18:00");
        creat.findViewById(R.id.publish_task).performClick();
        waitFinished(creat);
        // After a publish the form opens the new topic's detail in the raised view (type 1).
        Intent opened = next();
        assertEquals(XuantiDescActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("type", -1));
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        JSONObject topic = new JSONObject(send(Constants.URL_XAUNTI_ASSIGN, "id=" + opened.getStringExtra("id")))
                .getJSONObject("result");
        assertEquals("地铁新线开通", topic.getString("name"));
        assertEquals("专题报道", topic.getString("column"));
        assertEquals("李华,王芳,赵强", topic.getString("users"));
        assertEquals(seconds("2024年05月01日 10:00"), topic.getString("publish_time"));//the start field
        assertTrue(send(Constants.URL_XAUNTI_SHENHE, "type=2&page=1").contains("地铁新线开通"));
        // A parcel round trip of the fetched detail must keep both the handler names and their
        // list.
        Parcel parcel = Parcel.obtain();//the detail handed on to another screen keeps its handlers
        TopicDescBean.objectFromData(topic.toString()).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        TopicDescBean handed = TopicDescBean.CREATOR.createFromParcel(parcel);
        assertEquals("李华,王芳,赵强|" + topic.getString("users_list"), handed.getUsers() + "|" + handed.getUsers_list());
    }

    @Test
    public void handlerPickShowsTheEmptyViewAndTicksTheTopRowOfAScrolledList() throws Exception {
        // The %s slot takes the group list; the empty string gives a reply with no groups.
        String reply = "{\"code\":200,\"message\":\"成功\",\"result\":{\"list\":[%s],\"share\":{}}}";
        CircleWorkGroupTest.serve("dynamic_workgroup", 200, String.format(reply, ""));
        try {
            TopicerActivity none = Robolectric.buildActivity(TopicerActivity.class).setup().get();
            waitText(none, R.id.empty_tv, "暂无数据");
            assertTrue(none.findViewById(R.id.empty_tv).isShown());
            StringBuilder users = new StringBuilder();
            // Thirty users, with ids 1 to 30, in a single group.
            for (int i = 1; i <= 30; i++) {
                users.append(i > 1 ? "," : "").append("{\"userid\":").append(i).append(",\"title\":\"记者").append(i).append("\"}");
            }
            // The empty reply is removed before the full one is served.
            CircleWorkGroupTest.unserve("dynamic_workgroup");
            CircleWorkGroupTest.serve("dynamic_workgroup", 200, String.format(reply, "{\"id\":0,\"title\":\"全体\",\"user\":[" + users + "]}"));
            TopicerActivity topicer = Robolectric.buildActivity(TopicerActivity.class).setup().get();
            ListView list = listOf(topicer);
            // 32 counts the 30 users plus the pull header and the footer.
            waitCount(list, 32);
            // Scrolling to position 10 takes the header off screen, so child 0 is a user row whose
            // position is not its child index.
            list.setSelection(10);//the pull header scrolled off
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(list.getFirstVisiblePosition() > 0);
            View top = list.getChildAt(0);
            // The click must tick the row on screen, shown by its name turning the theme colour.
            top.performClick();
            assertEquals(topicer.getColor(R.color.juxian_theme_color), ((TextView) top.findViewById(R.id.tv_topicer)).getCurrentTextColor());
        } finally {
            CircleWorkGroupTest.unserve("dynamic_workgroup");
        }
    }

    /** Opens TopicerActivity from the form with the ids it passes, ticks the rows, and hands the choice back. */
    private static TopicerActivity pickHandlers(Activity form, String ids, int... rows) throws Exception {
        // The handler row starts TopicerActivity with the ids already chosen.
        form.findViewById(R.id.task_maker).performClick();
        Intent request = next();
        assertEquals(ids, request.getStringExtra("userid"));
        TopicerActivity topicer = Robolectric.buildActivity(TopicerActivity.class, request).setup().get();
        final ListView list = listOf(topicer);
        // Six is the four people plus the header and the footer.
        waitCount(list, 6);//the company's four people between the pull header and footer
        for (int row : rows) {
            // A child index is the list position minus the first visible position. With nothing
            // scrolled, row 1 is child 2.
            list.getChildAt(1 + row - list.getFirstVisiblePosition()).performClick();//list position 0: the header
        }
        // The confirm button finishes the picker with result code 2 and an intent holding the
        // choice; both go back to the form.
        topicer.findViewById(R.id.my_top_store).performClick();
        assertEquals(2, shadowOf(topicer).getResultCode());
        shadowOf(form).receiveResult(request, 2, shadowOf(topicer).getResultIntent());
        return topicer;
    }

    /**
     * The pull-to-refresh wrapper holds the inner ListView that carries the adapter and rows.
     */
    private static ListView listOf(TopicerActivity topicer) {
        return ((com.calberia.juxian.pulltorefresh.PullToRefreshListView) topicer.findViewById(R.id.circle_list_view))
                .getRefreshableView();
    }

    /**
     * The type extra picks the detail's mode: 0 for the reviewer's view, 1 for the raised view.
     */
    private static XuantiDescActivity openDetail(String id, int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), XuantiDescActivity.class);
        return Robolectric.buildActivity(XuantiDescActivity.class, intent.putExtra("id", id).putExtra("type", type))
                .setup().get();
    }

    /** Drags the list's pull frame down (1) or up (-1) far enough to refresh or load more. */
    private static void pull(Activity screen, int direction) throws Exception {
        // Idling first lets layout finish, so the frame has a size before it receives touches.
        final PtrFrameLayout frame = (PtrFrameLayout) screen.findViewById(R.id.rotate_header_list_view_frame);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        float y = 300;
        // With direction 1 the finger moves from y 300 down to 700 in ten 40-pixel steps and lifts
        // at 700; with -1 it goes up to -100.
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 1; i <= 10; i++) {
            frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y + direction * 40 * i, 0));
        }
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, y + direction * 400, 0));
        // The drag must have started a refresh or load; the await then waits for its reply to end
        // it.
        assertTrue(frame.isRefreshing());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !frame.isRefreshing();
            }
        });
    }

    /** Clicks "确定" in the confirm dialog on screen. */
    private static void confirm() {
        // Every view whose text contains "确定" is collected, since the match is on contained text.
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, "确定",
                View.FIND_VIEWS_WITH_TEXT);//the message ("确定通过选题？") comes first, the button last
        // The message also contains the word, so the last match, the button, is the one clicked.
        found.get(found.size() - 1).performClick();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void waitText(final Activity screen, final int id, final String text) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                // The view may not exist yet while the screen is still inflating, so null is
                // checked before its text is read.
                return screen.findViewById(id) != null && text.equals(text(screen, id));
            }
        });
    }

    private static void waitCount(final ListView list, final int count) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == count;
            }
        });
        // An extra idle lays out the rows for the new count, so getChildAt finds them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFinished(final Activity screen) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return screen.isFinishing();
            }
        });
    }

    /**
     * The pattern matches the dates shown in the forms and uses the JVM's default time zone. A
     * minute-precision date is a whole number of seconds, so dividing by 1000 drops nothing.
     */
    private static String seconds(String date) throws Exception {
        return "" + new SimpleDateFormat("yyyy年MM月dd日 HH:mm", Locale.CHINA).parse(date).getTime() / 1000;
    }

    /** Calls the server stand-in as the logged-in user; gives the topic id of a submit. */
    private static String post(String url, String form) throws Exception {
        // optString gives "" when the reply has no topic_id, as for check calls.
        return new JSONObject(send(url, form)).getJSONObject("result").optString("topic_id");
    }

    /**
     * The session saved by the login goes first and is URL-encoded; the form fields are joined
     * after it.
     */
    private static String send(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("sessionid=" + URLEncoder.encode(LoginUtils.getUserSession(RuntimeEnvironment.getApplication()),
                    "UTF-8") + "&" + form).getBytes("UTF-8"));
        }
        // The "\\A" delimiter makes the whole reply body a single token.
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }
}
