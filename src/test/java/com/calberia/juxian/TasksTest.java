/*
 * Tests task publishing, the two task lists, the detail screen's actions and the publish form
 * against the test server, switching users through the real login screen. publish posts a task
 * straight to the server so the lists have known content. rows, shown and TestSupport.await poll
 * until the asynchronous loads settle. scroll and drag move a list to one end and then pull it. A
 * downward pull at the top reloads the list; an upward pull at the bottom loads the next page. The
 * list adapters add a header and a footer row, so the first task sits at position 1.
 */
package com.calberia.juxian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.calberia.juxian.TestSupport.await;
import static com.calberia.juxian.TestSupport.logIn;
import static com.calberia.juxian.TestSupport.next;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calberia.juxian.activity.dynamic.HomeActivity;
import com.calberia.juxian.activity.mycenter.AssignTaskActivity;
import com.calberia.juxian.activity.mycenter.CreatTaskActivity;
import com.calberia.juxian.activity.mycenter.MyTaskActivity;
import com.calberia.juxian.activity.mycenter.MymakeTaskActivity;
import com.calberia.juxian.activity.mycenter.TaskDescActivity;
import com.calberia.juxian.activity.mycenter.TaskMakerActivity;
import com.calberia.juxian.activity.mycenter.TaskTypeActivity;
import com.calberia.juxian.activity.user.LoginActivity;
import com.calberia.juxian.bean.TaskTypeBean;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.pulltorefresh.PullToRefreshListView;
import com.calberia.juxian.util.LoginUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class TasksTest {

    /** Publishes a task as the logged-in user, the way CreatTaskActivity posts it. */
    private static void publish(String name, int executor) throws Exception {
        // executor is the handling user. The name is URL-encoded because it holds non-ASCII text;
        // the other fields are fixed, so tasks differ only by name and handler.
        String body = "sessionid=" + LoginUtils.getUserSession(RuntimeEnvironment.getApplication()) + "&executor="
                + executor + "&task_type=1&token=1&desc=d&end=1893456000&name=" + URLEncoder.encode(name, "UTF-8");
        HttpURLConnection c = (HttpURLConnection) new URL(Constants.URL_PUBLISH_TASK).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        // Fails at once if the server rejected the post, before any screen depends on the task.
        assertEquals(200, c.getResponseCode());
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private static Callable<Boolean> shown(final Activity a, final int id, final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(((TextView) a.findViewById(id)).getText().toString());
            }
        };
    }

    private static Callable<Boolean> rows(final ListView list, final int n) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Subtracts the header and footer rows. A null adapter means the first load has
                // not finished.
                return list.getAdapter() != null && list.getAdapter().getCount() - 2 == n;//header and footer
            }
        };
    }

    /** Scrolls the list as far as it goes, down (dy > 0) or up. */
    private static void scroll(ListView list, int dy) {
        // Twenty fixed steps rather than a position check; this is enough to reach either end of
        // the lists used here.
        for (int i = 0; i < 20; i++) {
            list.scrollListBy(dy);
        }
    }

    /** A finger drag on the pull view: down, then up to `dy` pixels, then lifted. */
    private static void drag(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        // The drag starts at the view's vertical centre, at x 10.
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten evenly spaced moves, 1 ms apart, so the pull view sees a gradual drag that
            // reaches dy on the last move.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 10, y + dy * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, 10, y + dy, 0));
    }

    @Test
    public void myTasksShowsBothCountsAndOpensBothLists() throws Exception {
        logIn("13800000001", "123456");
        // Both tasks count as assigned by this user. Only the one handed to executor 1, the
        // logged-in user, counts among his own, which gives (2) and (1).
        publish("采访车展", 2);
        publish("剪辑视频", 1);
        HomeActivity home = open(HomeActivity.class, null);
        home.findViewById(R.id.tv_home_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.my_task).performClick();
        // Uses the intent the home tab started, so the hub opens the way a user reaches it.
        MyTaskActivity my = open(MyTaskActivity.class, next());
        await(shown(my, R.id.tv_assigntask_num, "(2)"));
        assertEquals("(1)", ((TextView) my.findViewById(R.id.tv_mytask_num)).getText().toString());
        my.findViewById(R.id.ll_mytask).performClick();
        assertEquals(MymakeTaskActivity.class.getName(), next().getComponent().getClassName());
        my.findViewById(R.id.ll_assigntsk).performClick();
        assertEquals(AssignTaskActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void listsPageByTenReloadAndOpenTheTask() throws Exception {
        logIn("13800000001", "123456");
        // Twelve tasks make a first page of 10 and a second page of 2.
        for (int i = 1; i <= 12; i++) {
            publish("任务" + i, 2);
        }
        AssignTaskActivity assign = open(AssignTaskActivity.class, null);
        PullToRefreshListView pull = (PullToRefreshListView) assign.findViewById(R.id.list_ass_task);
        ListView list = pull.getRefreshableView();
        await(rows(list, 10));
        scroll(list, 100);
        // At the bottom, an upward drag of the list's height loads the next page.
        drag(pull, -pull.getHeight());
        await(rows(list, 12));
        scroll(list, -100);
        // At the top, a downward drag refreshes the list, which keeps only the first page of 10.
        drag(pull, pull.getHeight());
        await(rows(list, 10));
        View row = list.getAdapter().getView(1, null, list);
        // The newest task comes first, so position 1 holds the last one published.
        assertEquals("任务12", text(row, R.id.tv_column_name));
        assertEquals("未处理", text(row, R.id.tv_if_column_live));
        row.performClick();
        Intent desc = shadowOf(assign).getNextStartedActivity();
        assertEquals(TaskDescActivity.class.getName(), desc.getComponent().getClassName());
        assertEquals("1", desc.getStringExtra("type"));
        publish("任务13", 2);
        // Feeding the detail's result back makes the list reload and pick up the task published in
        // the meantime.
        shadowOf(assign).receiveResult(desc, 0, null);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "任务13".equals(text(list.getAdapter().getView(1, null, list), R.id.tv_column_name));
            }
        });
        final MymakeTaskActivity make = open(MymakeTaskActivity.class, null);
        await(new Callable<Boolean>() {
            public Boolean call() {
                // The null check comes first, because the empty view may not be inflated yet.
                return make.findViewById(R.id.empty_tv) != null && make.findViewById(R.id.empty_tv).isShown();
            }
        });
        assertEquals("暂无任务", text(make.getWindow().getDecorView(), R.id.empty_tv));
        publish("自己的任务", 1);
        pull = (PullToRefreshListView) make.findViewById(R.id.pull_column_list_view);
        // A downward pull reloads the list, and the new self-handled task replaces the empty view.
        drag(pull, pull.getHeight());
        await(rows(pull.getRefreshableView(), 1));
        assertFalse(make.findViewById(R.id.empty_tv).isShown());
    }

    /** Logs another user in on the login screen, keeping the server's state. */
    private static void switchUser(String phone) throws Exception {
        final LoginActivity login = open(LoginActivity.class, null);
        ((EditText) login.findViewById(R.id.login_phone_et)).setText(phone);
        ((EditText) login.findViewById(R.id.login_password_et)).setText("123456");
        login.findViewById(R.id.login_tv).performClick();
        // A successful login finishes the login screen.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        // Discards the screen that login started, so later next() calls see only new intents.
        next();
    }

    /** Opens the list's newest task as a person taps its row; returns the detail screen. */
    private static TaskDescActivity openFirst(Activity screen, int listId) throws Exception {
        ListView list = ((PullToRefreshListView) screen.findViewById(listId)).getRefreshableView();
        // Waits for exactly one row, so this helper fits only lists that hold a single task.
        await(rows(list, 1));
        list.getAdapter().getView(1, null, list).performClick();
        return open(TaskDescActivity.class, shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void handlerStartsAndFinishesAndPublisherDeletes() throws Exception {
        logIn("13800000001", "123456");
        publish("采访车展", 2);
        // The second user now finds the task among those he handles.
        switchUser("13800000002");
        TaskDescActivity desc = openFirst(open(MymakeTaskActivity.class, null), R.id.pull_column_list_view);
        await(shown(desc, R.id.tv_videodesc_state, "未处理"));
        assertEquals("采访车展", text(desc.getWindow().getDecorView(), R.id.tv_actdes_title));
        assertEquals("发布者：张明", text(desc.getWindow().getDecorView(), R.id.tv_publisher));
        // The delete control stays hidden for a handler who did not publish the task.
        assertFalse(desc.findViewById(R.id.tv_task_cover_edit).isShown());
        // The same button moves the state from not started to in progress, relabels itself, then
        // moves the state to done.
        desc.findViewById(R.id.tv_video_cover_update).performClick();
        await(shown(desc, R.id.tv_videodesc_state, "处理中"));
        assertEquals("结束\n任务", text(desc.getWindow().getDecorView(), R.id.tv_video_cover_update));
        desc.findViewById(R.id.tv_video_cover_update).performClick();
        await(shown(desc, R.id.tv_videodesc_state, "已完成"));
        switchUser("13800000001");
        AssignTaskActivity assign = open(AssignTaskActivity.class, null);
        final TaskDescActivity mine = openFirst(assign, R.id.list_ass_task);
        await(shown(mine, R.id.tv_videodesc_state, "已完成"));
        // For the publisher this control deletes the task, and the detail screen finishes once the
        // server replies.
        mine.findViewById(R.id.tv_task_cover_edit).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return mine.isFinishing();
            }
        });
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // Passing the detail's result back makes the list reload and end up empty; the hub count
        // then reads (0).
        shadowOf(assign).receiveResult(mine.getIntent(), shadowOf(mine).getResultCode(), null);
        await(rows(((PullToRefreshListView) assign.findViewById(R.id.list_ass_task)).getRefreshableView(), 0));
        await(shown(open(MyTaskActivity.class, null), R.id.tv_assigntask_num, "(0)"));
    }

    @Test
    public void publishPicksTypeAndHandlerAndOpensTheTask() throws Exception {
        logIn("13800000001", "123456");
        open(MyTaskActivity.class, null).findViewById(R.id.my_top_store).performClick();//发布 on the task hub
        Intent start = next();
        assertEquals(CreatTaskActivity.class.getName(), start.getComponent().getClassName());
        CreatTaskActivity form = open(CreatTaskActivity.class, start);
        form.findViewById(R.id.publish_task).performClick();
        // The form checks the name first, then the executor, one toast each.
        assertEquals("请输入任务名称", ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.create_living_input_title_tv)).setText("采访车展");
        ((EditText) form.findViewById(R.id.one_living_introduced_cb)).setText("到场采访");
        form.findViewById(R.id.publish_task).performClick();
        assertEquals("请输入任务执行者", ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.task_type).performClick();
        final TaskTypeActivity types = open(TaskTypeActivity.class, next());
        final ListView typeList = (ListView) types.findViewById(R.id.column_list_view);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return typeList.getAdapter() != null;
            }
        });
        // Position 3 holds the type the form preset; it must be checked and must be the live type.
        TaskTypeBean preset = (TaskTypeBean) typeList.getAdapter().getItem(3);//the form's preset type 0
        assertTrue(preset.isChecked() && "直播".equals(preset.getType()));
        typeList.performItemClick(null, 1, 1);//拍摄
        types.findViewById(R.id.my_top_store).performClick();
        // The result is delivered to the form by hand, because each screen here is built on its
        // own and no result flows back between them.
        shadowOf(form).receiveResult(types.getIntent(), 0, shadowOf(types).getResultIntent());
        assertEquals("拍摄", text(form.getWindow().getDecorView(), R.id.tv_type));
        form.findViewById(R.id.task_maker).performClick();
        TaskMakerActivity makers = open(TaskMakerActivity.class, next());
        ListView people = ((PullToRefreshListView) makers.findViewById(R.id.circle_list_view)).getRefreshableView();
        // Waits for four people, not counting the header and footer.
        await(rows(people, 4));
        people.performItemClick(null, 2, 2);//李华, after the header row and 张明
        shadowOf(form).receiveResult(makers.getIntent(), 0, shadowOf(makers).getResultIntent());
        assertEquals("李华", text(form.getWindow().getDecorView(), R.id.tv_maker));
        form.findViewById(R.id.publish_task).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "发布成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // On success the form finishes and opens the new task with type "1".
        assertTrue(form.isFinishing());
        Intent opened = shadowOf(form).getNextStartedActivity();
        assertEquals("1", opened.getStringExtra("type"));
        TaskDescActivity desc = open(TaskDescActivity.class, opened);
        await(shown(desc, R.id.tv_actdes_title, "采访车展"));
        assertEquals("处理者：李华", text(desc.getWindow().getDecorView(), R.id.tv_maker));
        assertEquals("任务描述 :\n到场采访", text(desc.getWindow().getDecorView(), R.id.tv_videodesc_content));
        // The new task is the only one in the publisher's list, and it carries the same id.
        assertEquals(opened.getStringExtra("id"), openFirst(open(AssignTaskActivity.class, null),
                R.id.list_ass_task).getIntent().getStringExtra("id"));
        switchUser("13800000002");
        // After the switch, the handler's list holds that same task.
        assertEquals(opened.getStringExtra("id"), openFirst(open(MymakeTaskActivity.class, null),
                R.id.pull_column_list_view).getIntent().getStringExtra("id"));
    }

    @Test
    public void screensRecoverFromAFailedOrEmptyReplyAndAnEndedSession() throws Exception {
        logIn("13800000001", "123456");
        for (int i = 1; i <= 12; i++) {
            publish("任务" + i, 1);//raised by and handed to 张明: in both of his lists
        }
        // Both lists must recover from a failed second-page load.
        retryFailedLoadMore(open(AssignTaskActivity.class, null), R.id.list_ass_task);
        MymakeTaskActivity make = open(MymakeTaskActivity.class, null);
        ListView list = retryFailedLoadMore(make, R.id.pull_column_list_view);

        CircleWorkGroupTest.serve("task_type", 500, "");
        try {
            TaskTypeActivity types = open(TaskTypeActivity.class, null);
            // With the type request failing and no type chosen, the screen must stay open.
            types.findViewById(R.id.my_top_store).performClick();//完成, with no types loaded
            assertFalse(types.isFinishing());
        } finally {
            CircleWorkGroupTest.unserve("task_type");
        }
        // An empty list reply makes the handler picker show its empty view.
        CircleWorkGroupTest.serve("dynamic_workgroup", 200, "{\"code\":200,\"message\":\"成功\",\"result\":{\"list\":[],\"share\":{}}}");
        try {
            final TaskMakerActivity makers = open(TaskMakerActivity.class, null);
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return makers.findViewById(R.id.empty_tv) != null && makers.findViewById(R.id.empty_tv).isShown();
                }
            });
        } finally {
            CircleWorkGroupTest.unserve("dynamic_workgroup");
        }

        // Reuses the own-task list returned by retryFailedLoadMore to open a detail screen.
        list.getAdapter().getView(1, null, list).performClick();
        TaskDescActivity desc = open(TaskDescActivity.class, shadowOf(make).getNextStartedActivity());
        await(shown(desc, R.id.tv_videodesc_state, "未处理"));
        // Marks the user as logged out while the detail screen is open.
        LoginUtils.setLogin(desc, false);//the session has ended
        for (int button : new int[]{R.id.tv_video_cover_update, R.id.tv_task_cover_edit}) {
            desc.findViewById(button).performClick();
            assertEquals("您尚未登录", ShadowToast.getTextOfLatestToast());
            // Neither action may leave a dialog showing once it is refused.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    /** Pulls the list's second page while the server fails, then taps the failure view to retry. */
    private static ListView retryFailedLoadMore(Activity screen, int listId) throws Exception {
        PullToRefreshListView pull = (PullToRefreshListView) screen.findViewById(listId);
        ListView list = pull.getRefreshableView();
        await(rows(list, 10));
        scroll(list, 100);
        // Only the load-more request fails; the first page is already shown.
        CircleWorkGroupTest.serve("mytask", 500, "");
        try {
            drag(pull, -pull.getHeight());
            // The loading view's second child is the failure view that appears when the request
            // fails.
            final View failed = ((ViewGroup) screen.findViewById(R.id.column_loading_view)).getChildAt(1);
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return failed.isShown();
                }
            });
            // Removes the failure before the retry click, so the retry reaches the real endpoint.
            // The unserve in finally covers an assert that throws earlier.
            CircleWorkGroupTest.unserve("mytask");
            failed.performClick();
            await(rows(list, 12));
        } finally {
            CircleWorkGroupTest.unserve("mytask");
        }
        return list;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
