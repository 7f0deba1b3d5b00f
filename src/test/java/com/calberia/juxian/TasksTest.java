package com.calberia.juxian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.pulltorefresh.PullToRefreshListView;
import com.calberia.juxian.util.LoginUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class TasksTest {

    /** Publishes a task as the logged-in user, the way CreatTaskActivity posts it; returns the reply. */
    private static String publish(String name, int executor) throws Exception {
        String body = "sessionid=" + LoginUtils.getUserSession(RuntimeEnvironment.getApplication()) + "&executor="
                + executor + "&task_type=1&token=1&desc=d&end=1893456000&name=" + URLEncoder.encode(name, "UTF-8");
        HttpURLConnection c = (HttpURLConnection) new URL(Constants.URL_PUBLISH_TASK).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes("UTF-8"));
        }
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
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
                return list.getAdapter() != null && list.getAdapter().getCount() - 2 == n;//header and footer
            }
        };
    }

    /** Scrolls the list as far as it goes, down (dy > 0) or up. */
    private static void scroll(ListView list, int dy) {
        for (int i = 0; i < 20; i++) {
            list.scrollListBy(dy);
        }
    }

    /** A finger drag on the pull view: down, then up to `dy` pixels, then lifted. */
    private static void drag(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 10, y + dy * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 11, MotionEvent.ACTION_UP, 10, y + dy, 0));
    }

    @Test
    public void myTasksShowsBothCountsAndOpensBothLists() throws Exception {
        logIn("13800000001", "123456");
        publish("采访车展", 2);
        publish("剪辑视频", 1);
        HomeActivity home = open(HomeActivity.class, null);
        home.findViewById(R.id.tv_home_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.my_task).performClick();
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
        for (int i = 1; i <= 12; i++) {
            publish("任务" + i, 2);
        }
        AssignTaskActivity assign = open(AssignTaskActivity.class, null);
        PullToRefreshListView pull = (PullToRefreshListView) assign.findViewById(R.id.list_ass_task);
        ListView list = pull.getRefreshableView();
        await(rows(list, 10));
        scroll(list, 100);
        drag(pull, -pull.getHeight());
        await(rows(list, 12));
        scroll(list, -100);
        drag(pull, pull.getHeight());
        await(rows(list, 10));
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("任务12", text(row, R.id.tv_column_name));
        assertEquals("未处理", text(row, R.id.tv_if_column_live));
        row.performClick();
        Intent desc = shadowOf(assign).getNextStartedActivity();
        assertEquals(TaskDescActivity.class.getName(), desc.getComponent().getClassName());
        assertEquals("1", desc.getStringExtra("type"));
        publish("任务13", 2);
        shadowOf(assign).receiveResult(desc, 0, null);
        final ListView reloaded = list;
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "任务13".equals(text(reloaded.getAdapter().getView(1, null, reloaded), R.id.tv_column_name));
            }
        });
        final MymakeTaskActivity make = open(MymakeTaskActivity.class, null);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return make.findViewById(R.id.empty_tv) != null && make.findViewById(R.id.empty_tv).isShown();
            }
        });
        assertEquals("暂无任务", text(make.getWindow().getDecorView(), R.id.empty_tv));
        publish("自己的任务", 1);
        pull = (PullToRefreshListView) make.findViewById(R.id.pull_column_list_view);
        drag(pull, pull.getHeight());
        await(rows(pull.getRefreshableView(), 1));
        assertFalse(make.findViewById(R.id.empty_tv).isShown());
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
