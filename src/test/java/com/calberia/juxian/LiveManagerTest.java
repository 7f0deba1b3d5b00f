/*
 * Exercises the live manager tab and the screens it opens against StubServer. Each test logs in
 * first, and the home screen is destroyed after it. Screens are started from the intents the app
 * fires (start, activityClass), and pickers and result screens are answered by hand with
 * receiveResult. Waits poll Callable conditions built by helpers such as rows, state, finished and
 * toast. Server state is set or read directly over HTTP with the logged-in session, and uploaded
 * files are fetched back through get and compared byte for byte. Reported observes the upload
 * managers' observables and records each share they report.
 */
package com.calberia.juxian;

import static com.calberia.juxian.TestSupport.await;
import static com.calberia.juxian.TestSupport.next;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.calberia.juxian.Manager.UploadDynamicVideoManager;
import com.calberia.juxian.Manager.UploadVideoManager;
import com.calberia.juxian.activity.dynamic.HomeActivity;
import com.calberia.juxian.activity.live.SeatSetActivity;
import com.calberia.juxian.activity.livemanager.ActDescActivity;
import com.calberia.juxian.activity.livemanager.ActListActivity;
import com.calberia.juxian.activity.livemanager.DynamicManActivity;
import com.calberia.juxian.activity.livemanager.PreviewActivity;
import com.calberia.juxian.activity.mycenter.DynamicVideoActivity;
import com.calberia.juxian.bean.MessageBean;
import com.calberia.juxian.fragment.LiveManagerFragment;
import com.calberia.juxian.fragment.PicTextFragment;
import com.calberia.juxian.fragment.VideoFragment;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.service.UploadDynamicPhotoService;
import com.calberia.juxian.service.UploadDynamicVideoService;
import com.calberia.juxian.util.LoginUtils;
import com.calberia.juxian.util.PreCreateLiveUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.Callable;

import in.srain.cube.views.ptr.PtrFrameLayout;
import stubserver.StubServer;

/** The live manager tab and the screens it reaches: one test a job. */
@RunWith(RobolectricTestRunner.class)
public class LiveManagerTest {
    /**
     * Shared by the helpers that write test files to the cache directory and read the session for
     * direct HTTP calls.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by liveTab, so closeHome destroys only a home screen that a test actually opened.
     */
    private ActivityController<HomeActivity> home;

    @Before
    public void logIn() throws Exception {
        TestSupport.logIn("13800000001", "123456");
    }

    @After
    public void closeHome() {
        if (home != null) {
            home.pause().stop().destroy();//the tab's fragments are shared: free them for the next home screen
        }
    }

    @Test
    public void subTabsSwitchByTapAndSwipeEachShowingItsList() throws Exception {
        // Seeds a post of type 2 for activity 1 and a source video with a total of 2 but no chunks
        // sent, so each sub-tab has a row; the unfinished video's row carries a bracketed suffix
        // after its name.
        http(Constants.URL_UP_DYNAMIC, "id=1&type=2&content=" + Uri.encode("展台图片"));
        http(Constants.URL_ADD_SOURCE_VIDEO, "name=clip.mp4&total=2");
        View tab = liveTab();
        ViewPager pager = (ViewPager) tab.findViewById(R.id.viewpager);
        assertRows(tab, R.id.circle_list_view, "新闻直播", "专题报道");
        // Tapping the text tab moves the pager to page 2 and selects that tab's label.
        tab.findViewById(R.id.tv_manager_text).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(tab.findViewById(R.id.tv_manager_text).isSelected());
        assertRows(PicTextFragment.getPicTextFragment().getView(), R.id.video_list_view, "春季车展直播：展台图片");
        pager.setCurrentItem(1, true);//as a swipe ends
        assertTrue(tab.findViewById(R.id.tv_manager_video).isSelected());
        assertFalse(tab.findViewById(R.id.tv_manager_text).isSelected());
        assertRows(VideoFragment.getVideoFragment().getView(), R.id.video_list_view, "clip.mp4（未完成）");
    }

    @Test
    public void columnListsItsActivitiesPagesOpensAndChangesColumn() throws Exception {
        ListView columns = (ListView) liveTab().findViewById(R.id.circle_list_view);
        rows(columns, "新闻直播", "专题报道");
        // A null view is enough for performItemClick: it runs the item listener for position 1,
        // the second column.
        columns.performItemClick(null, 1, 1);
        Intent open = next();
        assertEquals("专题报道", open.getStringExtra("name"));
        // The list screen is started from the intent the app fired, so it gets the column's
        // extras.
        ActListActivity acts = (ActListActivity) start(open);
        ListView list = (ListView) acts.findViewById(R.id.pull_column_list_view);
        rows(list, "专题访谈第10期", 10);
        // Selecting row 9 puts the list at its end, so the upward swipe from y 400 to 50 loads the
        // next page.
        list.setSelection(9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        swipe(acts.findViewById(R.id.rotate_header_list_view_frame), 400, 50);//load more
        rows(list, "专题访谈第10期", 11);
        // The 11th row is the only one the second page adds.
        assertTrue(rowText(list, 10).contains("老城区改造专题"));
        list.performItemClick(null, 0, 0);
        Intent desc = next();
        assertEquals(ActDescActivity.class.getName(), desc.getComponent().getClassName());
        // Row 0 of this column is expected to open the detail screen of activity 20.
        assertEquals(20, desc.getIntExtra("actid", 0));
        acts.findViewById(R.id.my_add_live).performClick();
        Intent add = next();
        // The add button passes the column id as lidid; the live settings screen then shows that
        // column.
        assertEquals(2, add.getIntExtra("lidid", 0));
        // Kept as a controller so the settings screen can be paused and resumed after the column
        // is picked on another screen.
        ActivityController<Activity> set = Robolectric.buildActivity(activityClass(add), add).setup();
        assertEquals("专题报道", text(set.get(), R.id.tv_column));
        set.get().findViewById(R.id.ll_column).performClick();
        Activity pick = start(next());
        ListView picks = (ListView) pick.findViewById(R.id.column_list_view);
        rows(picks, "新闻直播", "专题报道");
        picks.performItemClick(null, 0, 0);
        // Pausing and resuming lets the settings screen show the column just picked.
        set.pause().resume();
        ((EditText) set.get().findViewById(R.id.live_set_name_et)).setText("晚间直播");
        set.get().findViewById(R.id.my_top_store).performClick();
        // The settings result is handed back to the list screen, which then switches to the picked
        // column, with its title and its 2 activities.
        shadowOf(acts).receiveResult(add, Activity.RESULT_OK, shadowOf(set.get()).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("新闻直播", text(acts, R.id.my_top_title));
        rows(list, "城市马拉松直播", 2);

        // A second list screen for the same column, used for the failure cases.
        ActListActivity again = (ActListActivity) start(open);
        final ListView more = (ListView) again.findViewById(R.id.pull_column_list_view);
        View frame = again.findViewById(R.id.rotate_header_list_view_frame);
        rows(more, "专题访谈第10期", 10);
        more.setSelection(9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // Every act_live call now gets an empty 500 reply; the finally block removes it even if an
        // assert fails, so later tests get the seeded replies.
        CircleWorkGroupTest.serve("act_live", 500, "");
        try {
            swipe(frame, 400, 50);//load more, which fails
            // Child 1 of the loading view is taken as the failure view, which shows after the
            // failed load.
            final View failed = ((ViewGroup) again.findViewById(R.id.column_loading_view)).getChildAt(1);
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return failed.isShown();
                }
            });
            CircleWorkGroupTest.unserve("act_live");
            failed.performClick();//retry
            rows(more, "专题访谈第10期", 11);
            // An empty list replaces act_live, so a fresh list screen loads with no rows.
            CircleWorkGroupTest.serve("act_live", 200, "{\"code\":200,\"message\":\"成功\",\"result\":[]}");
            ActListActivity empty = (ActListActivity) start(open);
            frame = empty.findViewById(R.id.rotate_header_list_view_frame);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // A downward swipe from y 50 to 400 refreshes, and the refresh still gets the empty
            // list.
            swipe(frame, 50, 400);//refreshed, still empty
            final PtrFrameLayout refreshing = (PtrFrameLayout) frame;
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return !refreshing.isRefreshing();
                }
            });
            // Idles past 1.2 seconds so anything the frame posts after a refresh has run before
            // the next pull.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
            CircleWorkGroupTest.unserve("act_live");
            // With the replacement gone, the next refresh fills the list, and no empty placeholder
            // may stay visible over it.
            swipe(frame, 50, 400);
            rows((ListView) empty.findViewById(R.id.pull_column_list_view), "专题访谈第10期", 10);
            ArrayList<View> placeholders = new ArrayList<>();
            empty.getWindow().getDecorView().findViewsWithText(placeholders, "暂无活动", View.FIND_VIEWS_WITH_TEXT);
            for (View placeholder : placeholders) {
                assertFalse(placeholder.isShown());
            }
        } finally {
            CircleWorkGroupTest.unserve("act_live");
        }
    }

    @Test
    public void postsOfAnActivityPinnedFirstPinUnpinAndDelete() throws Exception {
        // Opens the detail screen of activity 1 directly, with its id as the only extra.
        ActDescActivity desc = (ActDescActivity) start(new Intent(app, ActDescActivity.class).putExtra("actid", 1));
        desc.findViewById(R.id.ll_dynamic_man).performClick();
        DynamicManActivity man = (DynamicManActivity) start(next());
        ListView list = (ListView) man.findViewById(R.id.pull_dynamic_list_view);
        rows(list, "车展今天上午九点开幕。", "下午两点有新车发布会。", "新能源展区人气很旺。");
        row(list, 2).findViewById(R.id.iv_dynamic_totop).performClick();//pin
        rows(list, "新能源展区人气很旺。", "车展今天上午九点开幕。", "下午两点有新车发布会。");
        row(list, 1).findViewById(R.id.iv_dynamic_totop).performClick();//unpin: reloads from the server
        await(toast("已取消置顶"));
        rows(list, "新能源展区人气很旺。", "下午两点有新车发布会。", "车展今天上午九点开幕。");
        // Only the pinned row shows the pin label; the others hide it.
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.tv_dynamic_top).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.tv_dynamic_top).getVisibility());
        row(list, 1).findViewById(R.id.tv_delete_item).performClick();
        // Confirms the deletion in the dialog that the delete tap opened.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        rows(list, "新能源展区人气很旺。", "车展今天上午九点开幕。");
        // The screen is left with its add popup open and then closed; a new posts screen for
        // activity 1 must still show the two remaining posts in the same order, read from the
        // server.
        man.findViewById(R.id.my_add_live).performClick();
        man.findViewById(R.id.my_top_back).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        DynamicManActivity again = (DynamicManActivity) start(new Intent(app, DynamicManActivity.class).putExtra("id", 1));
        ListView againList = (ListView) again.findViewById(R.id.pull_dynamic_list_view);
        rows(againList, "新能源展区人气很旺。", "车展今天上午九点开幕。");
        String session = LoginUtils.getUserSession(app);
        // An unknown session makes the server refuse the unpin; the real session is put back
        // afterwards, and @Before logs in again for every test, so the bad session does not reach
        // later tests.
        LoginUtils.setUserSession(app, "expired");
        row(againList, 0).findViewById(R.id.iv_dynamic_totop).performClick();//unpin refused: the login has expired
        await(toast("登录已失效，请重新登录"));
        LoginUtils.setUserSession(app, session);
    }

    @Test
    public void photoPostShowsInTheActivitysPosts() throws Exception {
        DynamicManActivity man = dynamicMan();
        Intent add = addOption(man, R.id.ll_picture_up);
        Activity post = start(add);
        post.findViewById(R.id.tv_add).performClick();
        // Each pick answers the picker with a file Uri; two images are added one after the other.
        pick(post, image("a.png"));
        post.findViewById(R.id.tv_add).performClick();
        pick(post, image("b.png"));
        ((EditText) post.findViewById(R.id.et_content)).setText("展台照片");
        String session = LoginUtils.getUserSession(app);
        // With an unknown session the upload is refused, and the progress dialog must close so the
        // user can send again.
        LoginUtils.setUserSession(app, "expired");
        post.findViewById(R.id.my_top_store).performClick();
        // Robolectric only records started services, so the service is built from the intent the
        // screen started and given one start command by hand.
        Robolectric.buildService(UploadDynamicPhotoService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        await(toast("登录已失效，请重新登录"));//refused: the screen is free to send it again
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        LoginUtils.setUserSession(app, session);
        post.findViewById(R.id.my_top_store).performClick();
        Robolectric.buildService(UploadDynamicPhotoService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        await(finished(post));
        // The post screen's result goes back to the posts screen, which then lists the new post
        // second.
        shadowOf(man).receiveResult(add, Activity.RESULT_OK, shadowOf(post).getResultIntent());
        ListView list = (ListView) man.findViewById(R.id.pull_dynamic_list_view);
        rows(list, "车展今天上午九点开幕。", "展台照片", "下午两点有新车发布会。", "新能源展区人气很旺。");
        // The row's grid holds one item per picked photo, and the first URL serves the bytes of
        // the first picture unchanged.
        ListAdapter grid = ((android.widget.GridView) row(list, 1).findViewById(R.id.dynamic_photo_grid_view)).getAdapter();
        assertEquals(2, grid.getCount());
        assertArrayEquals(bytes(image("a.png")), get((String) grid.getItem(0)));

        // two posts, the second sent before the first one's record is made: each keeps its own photo
        File[] photos = {file("c.jpg", 100), file("d.jpg", 200)};
        // Both post screens are filled before either sends, so the two uploads run at the same
        // time.
        Activity[] posts = new Activity[2];
        for (int i = 0; i < 2; i++) {
            posts[i] = start(add);
            posts[i].findViewById(R.id.tv_add).performClick();
            pick(posts[i], photos[i]);
            ((EditText) posts[i].findViewById(R.id.et_content)).setText("同时" + i);
        }
        for (Activity each : posts) {
            each.findViewById(R.id.my_top_store).performClick();
            Robolectric.buildService(UploadDynamicPhotoService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        }
        // Each URL goes into the slot named by the digit after the two-character prefix of its
        // post's content, so slot 0 holds the first post's photo whatever order the replies come
        // in.
        final String[] urls = new String[2];
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Polls the activity's posts over HTTP until both new posts carry images.
                JSONArray all = new JSONObject(http(Constants.URL_ACT_DYNAMIC, "id=1")).getJSONObject("result").getJSONArray("message");
                for (int i = 0; i < all.length(); i++) {
                    JSONObject p = all.getJSONObject(i);
                    if (p.getString("content").startsWith("同时") && p.has("images")) {
                        urls[p.getString("content").charAt(2) - '0'] = p.getJSONArray("images").getJSONObject(0).getString("small");
                    }
                }
                return urls[0] != null && urls[1] != null;
            }
        });
        assertArrayEquals(bytes(photos[0]), get(urls[0]));
        assertArrayEquals(bytes(photos[1]), get(urls[1]));
    }

    @Test
    public void videoPostUploadsInChunksRetriesFailedChunksAndPlays() throws Exception {
        DynamicManActivity man = dynamicMan();
        // 2 × CHUNK_SIZE + 10 bytes needs three chunks, the last only 10 bytes long.
        File video = file("clip.mp4", 2 * UploadDynamicVideoService.CHUNK_SIZE + 10);
        postVideo(man, video, "开幕视频", null);
        final ListView list = (ListView) man.findViewById(R.id.pull_dynamic_list_view);
        rows(list, "车展今天上午九点开幕。", "开幕视频", "下午两点有新车发布会。", "新能源展区人气很旺。");
        upload(state(list, 1, "上传成功"));
        // The first upload is served back as v1000.mp4, and its bytes must equal the whole file,
        // rebuilt from its chunks.
        assertArrayEquals(bytes(video), get(Constants.BASE_URL + "/files/v1000.mp4"));
        // a post whose second chunk failed: only that chunk is sent again
        File second = file("second.mp4", UploadDynamicVideoService.CHUNK_SIZE + 10);
        // Creates a 2-chunk video post directly, pointing at the local file, and sends only chunk
        // 1 by hand, so chunk 2 stays missing.
        int id = new JSONObject(http(Constants.URL_UP_DYNAMIC, "id=1&type=3&total=2&content=" + Uri.encode("第二段")
                + "&path=" + Uri.encode(second.getPath()))).getJSONObject("result").getInt("id");
        // Chunk 1 is all zeros, unlike the file's own first bytes, so the result shows which chunk
        // came from where.
        byte[] first = new byte[UploadDynamicVideoService.CHUNK_SIZE];
        chunk(id, 1, first);
        // onSuccess makes the posts screen reload, picking up the half-sent post.
        man.onSuccess();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        rows(list, "车展今天上午九点开幕。", "第二段", "开幕视频", "下午两点有新车发布会。", "新能源展区人气很旺。");
        assertEquals("上传失败", text(row(list, 1), R.id.tv_state));
        // The retry sends only the missing chunk from the file.
        row(list, 1).findViewById(R.id.tv_failed).performClick();
        upload(state(list, 1, "上传成功"));
        // The expected file is the zero chunk sent by hand, followed by the rest of the file's
        // bytes.
        byte[] expected = bytes(second);
        System.arraycopy(first, 0, expected, 0, first.length);
        assertArrayEquals(expected, get(Constants.BASE_URL + "/files/v" + id + ".mp4"));
        // Row 2 is now the first video post; its open icon starts the player with the post's
        // server URL.
        row(list, 2).findViewById(R.id.iv_photo_open).performClick();
        Intent play = next();
        assertEquals(DynamicVideoActivity.class.getName(), play.getComponent().getClassName());
        VideoView view = (VideoView) start(play).findViewById(R.id.vd_dynamic);
        assertEquals(Constants.BASE_URL + "/files/v1000.mp4", shadowOf(view).getVideoURIString());
        // a chunk answered with a server error at once, before the posts' list is reloaded, then one after the other chunks' replies
        final PtrFrameLayout frame = (PtrFrameLayout) man.findViewById(R.id.rotate_header_list_view_frame);
        // Round 2 fails chunk 2 before the other chunks reply (failFirst), and round 3 fails chunk
        // 3 after them.
        for (int failed = 2; failed <= 3; failed++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));//the reload the last upload asked for ends first
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return !frame.isRefreshing();
                }
            });
            StubServer.failChunk = failed;
            StubServer.failFirst = failed == 2;
            // 3 × CHUNK_SIZE + failed bytes needs four chunks, the last one 2 or 3 bytes long.
            File clip = file("fail" + failed + ".mp4", 3 * UploadDynamicVideoService.CHUNK_SIZE + failed);
            // Attached before posting so every share of this upload is recorded.
            Reported reported = new Reported(UploadDynamicVideoManager.getObservable());
            // In round 2 the result is handed back only once one share is reported, so the failure
            // comes before the posts' list reloads.
            postVideo(man, clip, "失败" + failed, failed == 2 ? reported.count(1) : null);
            // 4 + failed rows are expected: three seeded posts, the two added earlier in this
            // test, and one more per round (6, then 7).
            rows(list, "车展今天上午九点开幕。", 4 + failed);
            View shown = shown(list, 1);//on the screen while the chunks are out
            // Binding the shown row again must not register another observer, so the count is
            // taken before the second bind and compared after it.
            int observers = UploadDynamicVideoManager.getObservable().countObservers();
            list.getAdapter().getView(1, shown, list);//bound again, as when the list scrolls
            assertEquals(observers, UploadDynamicVideoManager.getObservable().countObservers());
            // Four chunks give four reports, the failed one included.
            upload(reported.count(4));
            assertEquals("失败" + failed + "|上传失败", text(shown, R.id.tv_dynamic_text) + "|" + text(shown, R.id.tv_state));
            assertEquals(View.VISIBLE, shown.findViewById(R.id.tv_failed).getVisibility());
            // A freshly opened screen must read the failure state from the server as well.
            ListView reopened = (ListView) start(new Intent(app, DynamicManActivity.class).putExtra("id", 1)).findViewById(R.id.pull_dynamic_list_view);
            rows(reopened, "车展今天上午九点开幕。", 4 + failed);
            assertEquals("失败" + failed + "|上传失败", text(row(reopened, 1), R.id.tv_dynamic_text) + "|" + text(row(reopened, 1), R.id.tv_state));
            assertEquals(View.VISIBLE, row(reopened, 1).findViewById(R.id.tv_failed).getVisibility());
            // Cleared so only the retry's reports are counted.
            reported.clear();
            shown.findViewById(R.id.tv_failed).performClick();//the list on the screen was loaded as the upload began
            upload(state(list, 1, "上传成功"));
            // The row's current item is kept so the wait below can tell when a reload replaces it.
            final MessageBean done = (MessageBean) list.getAdapter().getItem(1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
            await(new Callable<Boolean>() {//the list is loaded again
                public Boolean call() {
                    // Done once item 1 is a new object and its state is 1.
                    return done != list.getAdapter().getItem(1) && ((MessageBean) list.getAdapter().getItem(1)).getState() == 1;
                }
            });
            Thread.sleep(500);//for the replies to any other chunk sent again
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("[100]", reported.toString());//the failed chunk alone was sent again
            // The bytes at the post's video URL must equal the whole file.
            assertArrayEquals(bytes(clip), get(((MessageBean) list.getAdapter().getItem(1)).getVideo().getUrl()));
            // Detached so the next round's Reported is the only one recording.
            UploadDynamicVideoManager.getObservable().deleteObserver(reported);
        }
    }

    @Test
    public void sourceVideoUploadsInChunksReportingItsPercentage() throws Exception {
        View tab = liveTab();
        tab.findViewById(R.id.tv_manager_video).performClick();
        final TextView upload = (TextView) VideoFragment.getVideoFragment().getView().findViewById(R.id.tv_upload_video);
        upload.performClick();
        File video = file("source.mp4", 3 * UploadDynamicVideoService.CHUNK_SIZE);
        Reported reported = new Reported(UploadVideoManager.getObservable());//the chunks' replies may come back in any order
        // The picker is answered on the home activity, which is the context of the tab's view.
        pick((Activity) tab.getContext(), video);
        Callable<Boolean> done = new Callable<Boolean>() {
            public Boolean call() {
                return "上传成功".equals(upload.getText().toString());
            }
        };
        upload(done);
        // Three chunks of equal size report 33, 66 and 100; sorting removes the arrival order
        // before the compare.
        await(reported.count(3));
        java.util.Collections.sort(reported);
        assertEquals("[33, 66, 100]", reported.toString());
        assertRows(VideoFragment.getVideoFragment().getView(), R.id.video_list_view, "source.mp4");
        assertArrayEquals(bytes(video), get(Constants.BASE_URL + "/files/v1000.mp4"));
        // a chunk answered with a server error before the other chunks' replies, then one after them
        for (int failed = 2; failed <= 3; failed++) {
            StubServer.failChunk = failed;
            StubServer.failFirst = failed == 2;
            // 3 × CHUNK_SIZE − failed bytes still needs three chunks, the last one shorter by
            // failed bytes.
            File clip = file("source" + failed + ".mp4", 3 * UploadDynamicVideoService.CHUNK_SIZE - failed);
            reported.clear();
            upload.performClick();
            pick((Activity) tab.getContext(), clip);
            upload(reported.count(3));
            // The failed chunk leaves the button showing the retry text, and tapping it again
            // resumes the upload.
            assertEquals("上传失败，点击重试", upload.getText().toString());
            reported.clear();
            upload.performClick();
            upload(done);
            Thread.sleep(500);//for the replies to any other chunk sent again
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("[100]", reported.toString());//the failed chunk alone was sent again
            // Each round adds its video to the list: copyOf keeps the first failed names, two rows
            // after round 2 and three after round 3.
            assertRows(VideoFragment.getVideoFragment().getView(), R.id.video_list_view,
                    Arrays.copyOf(new String[]{"source.mp4|", "source2.mp4|", "source3.mp4|"}, failed));
            // The observable's id is the source id of the last upload, which names its file on the
            // server.
            assertArrayEquals(bytes(clip), get(Constants.BASE_URL + "/files/v" + UploadVideoManager.getObservable().getId() + ".mp4"));
        }
        UploadVideoManager.getObservable().deleteObserver(reported);
    }

    @Test
    public void previewShowsThePageAndSharesToWeChatOrCopiesTheLink() throws Exception {
        String url = Constants.BASE_URL + "/h5/live.html?id=1";
        actDesc().findViewById(R.id.ll_preview).performClick();
        PreviewActivity preview = (PreviewActivity) start(next());
        assertEquals(url, shadowOf((android.webkit.WebView) preview.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals("春季车展直播", text(preview, R.id.my_top_title));
        assertEquals("春季车展开幕现场", preview.getIntent().getStringExtra("content"));
        // A WeChat package carrying the signature the SDK expects is installed, so sharing goes on
        // to send its intent instead of stopping at the check.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        java.lang.reflect.Field sign = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");//WeChat's own, as the SDK checks it
        sign.setAccessible(true);
        weChat.signatures = new Signature[]{new Signature((String) sign.get(null))};
        shadowOf(app.getPackageManager()).installPackage(weChat);
        String[] items = {"微信好友", "朋友圈"};
        // Scene 0 is the SDK's chat session and 1 its timeline, matching the order of the sheet's
        // two items.
        for (int scene = 0; scene < 2; scene++) {
            preview.findViewById(R.id.my_top_delete).performClick();
            click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), items[scene]);
            shadowOf(Looper.getMainLooper()).idle();
            Intent sent = next();
            assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
            // These extras keys are the ones the SDK writes into the intent it sends to WeChat.
            assertEquals(scene, sent.getExtras().getInt("_wxapi_sendmessagetowx_req_scene"));
            assertEquals(url, sent.getExtras().getString("_wxwebpageobject_webpageUrl"));
        }
        preview.findViewById(R.id.my_top_delete).performClick();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "复制链接");
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy option puts exactly the preview page's URL on the clipboard.
        assertEquals(url, clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void seatSetReturnsTheOnePickedSeat() throws Exception {
        ActDescActivity desc = actDesc();
        desc.findViewById(R.id.ll_seat_set).performClick();
        Intent open = next();
        SeatSetActivity seat = (SeatSetActivity) start(open);
        // The third seat's address ends with the stream path /live/1_3, and the fourth seat is not
        // shown.
        assertTrue(text(seat, R.id.tv_seat_address_three).endsWith("/live/1_3"));
        assertFalse(seat.findViewById(R.id.machine_four).isShown());
        seat.findViewById(R.id.machine_three).performClick();
        // Only the picked seat's box is checked; the other two are clear.
        int[] boxes = {R.id.live_machine_one_cb, R.id.live_machine_two__cb, R.id.live_machine_three_cb};
        for (int i = 0; i < 3; i++) {
            assertEquals(i == 2, ((CheckBox) seat.findViewById(boxes[i])).isChecked());
        }
        seat.findViewById(R.id.my_top_store).performClick();
        // The seat screen's own result code and intent go back to the detail screen, which then
        // shows the seat and passes seatid 3 the next time it opens.
        shadowOf(desc).receiveResult(open, shadowOf(seat).getResultCode(), shadowOf(seat).getResultIntent());
        assertEquals("机位3", text(desc, R.id.tv_actdes_seat));
        desc.findViewById(R.id.ll_seat_set).performClick();
        assertEquals(3, next().getIntExtra("seatid", 0));
    }

    @Test
    public void bookingSwitchIsSavedAndReadBack() {
        // The settings screen is found by class name and built with a null intent, so Robolectric
        // supplies a default one.
        ActivityController<Activity> set = Robolectric.buildActivity(activityClass(
                new Intent().setClassName(app, "com.calberia.juxian.activity.livemsg.CreateLiveSetActivity")), null).setup();
        assertEquals("关闭", text(set.get(), R.id.tv_appoint));
        set.get().findViewById(R.id.ll_appoint).performClick();
        Activity appoint = start(next());
        appoint.findViewById(R.id.rl_open).performClick();
        appoint.findViewById(R.id.my_top_store).performClick();
        assertTrue(appoint.isFinishing());
        // The switch is saved through PreCreateLiveUtil, so the settings screen reads it back when
        // it resumes.
        set.pause().resume();
        assertEquals("开启", text(set.get(), R.id.tv_appoint));
        assertEquals("开启", PreCreateLiveUtil.getString(app, "isopen", ""));
        // A new booking screen reads the saved state and shows the open option in the theme
        // colour.
        Activity again = start(new Intent(app, appoint.getClass()));
        int theme = app.getResources().getColor(R.color.juxian_theme_color);
        assertEquals(theme, ((TextView) again.findViewById(R.id.live_open_cb)).getCurrentTextColor());
    }

    @Test
    public void headPictureIsSetForTheActivity() throws Exception {
        DynamicManActivity man = dynamicMan();
        Activity head = start(addOption(man, R.id.ll_head_up));
        head.findViewById(R.id.iv_head).performClick();
        File picture = image("head.png");
        pick(head, picture);
        head.findViewById(R.id.my_top_store).performClick();
        await(finished(head));
        assertEquals("头图已设置", ShadowToast.getTextOfLatestToast());
        // act_live?id=1 lists the column's activities; index 1 holds activity 1, whose head URL
        // must serve the picked picture unchanged.
        JSONObject act = new JSONObject(http(Constants.URL_ACT_LIVE + "?id=1", "")).getJSONArray("result").getJSONObject(1);
        assertEquals(1, act.getInt("id"));
        assertArrayEquals(bytes(picture), get(act.getString("head")));
    }

    // ---- helpers ----

    /** The live manager tab of the home screen. */
    private View liveTab() throws Exception {
        // The controller is kept in the field so closeHome can destroy it after the test.
        home = TestSupport.home();
        home.get().findViewById(R.id.tv_home_live).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return LiveManagerFragment.getLiveManagerFragment().getView();
    }

    /** The detail screen of 春季车展直播, reached from its column's list. */
    private ActDescActivity actDesc() throws Exception {
        ListView columns = (ListView) liveTab().findViewById(R.id.circle_list_view);
        rows(columns, "新闻直播", "专题报道");
        // Opens the first column, then its second activity.
        columns.performItemClick(null, 0, 0);
        ListView list = (ListView) start(next()).findViewById(R.id.pull_column_list_view);
        rows(list, "城市马拉松直播", "春季车展直播");
        list.performItemClick(null, 1, 1);
        return (ActDescActivity) start(next());
    }

    private DynamicManActivity dynamicMan() throws Exception {
        // Opens the posts of activity 1 and waits until its three posts are listed.
        DynamicManActivity man = (DynamicManActivity) start(new Intent(app, DynamicManActivity.class).putExtra("id", 1));
        rows((ListView) man.findViewById(R.id.pull_dynamic_list_view), "车展今天上午九点开幕。", 3);
        return man;
    }

    /** Posts a video from the posts' add button and hands the result back to the posts, once answered (when given) holds. */
    private static void postVideo(DynamicManActivity man, File video, String text, Callable<Boolean> answered) throws Exception {
        Intent add = addOption(man, R.id.ll_video_up);
        Activity post = start(add);
        post.findViewById(R.id.tv_add).performClick();
        pick(post, video);
        ((EditText) post.findViewById(R.id.et_content)).setText(text);
        post.findViewById(R.id.my_top_store).performClick();
        // The post screen finishes only after it has sent its request, so its result intent is
        // ready to hand back.
        await(finished(post));
        if (answered != null) {
            await(answered);
        }
        // The result is handed back by hand, since activities built separately do not receive each
        // other's results.
        shadowOf(man).receiveResult(add, Activity.RESULT_OK, shadowOf(post).getResultIntent());
    }

    /** The shares an upload manager reports, from its creation on. */
    private static class Reported extends Vector<Integer> implements java.util.Observer {
        Reported(java.util.Observable manager) {
            manager.addObserver(this);
        }

        public void update(java.util.Observable o, Object arg) {
            // Each report is taken as an Integer share; any other argument type throws
            // ClassCastException.
            add((Integer) arg);
        }

        /**
         * A condition for await: true once exactly n shares have been reported.
         */
        Callable<Boolean> count(final int n) {
            return new Callable<Boolean>() {
                public Boolean call() {
                    return size() == n;
                }
            };
        }
    }

    /** Taps the add button, then an option of its popup; gives the started intent. */
    private static Intent addOption(DynamicManActivity man, int option) {
        man.findViewById(R.id.my_add_live).performClick();
        // The option is found on the latest popup window Robolectric recorded for the application.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(option).performClick();
        Intent intent = next();
        // Every add option is expected to carry activity id 1, the one these tests use.
        assertEquals(1, intent.getIntExtra("id", 0));
        return intent;
    }

    @SuppressWarnings("unchecked")
    private static Class<Activity> activityClass(Intent intent) {
        try {
            // An unknown class becomes AssertionError, so the test fails instead of erroring out.
            return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static Activity start(Intent intent) {
        return Robolectric.buildActivity(activityClass(intent), intent).setup().get();
    }

    /** Answers the picker the screen just opened with the file. */
    private static void pick(Activity activity, File file) {
        // The intent next() gives is taken as the picker that was just opened, and the reply
        // carries the file's Uri.
        shadowOf(activity).receiveResult(next(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** Waits for an upload of a few megabytes: up to 20 s. */
    private static void upload(Callable<Boolean> done) throws Exception {
        // Up to three awaits whose timeouts are swallowed, stopping early once done holds; the
        // final await lets a timeout fail the test.
        for (int i = 0; i < 3 && !done.call(); i++) {
            try {
                await(done);
            } catch (AssertionError e) {
                // still uploading
            }
        }
        await(done);
    }

    private static Callable<Boolean> finished(final Activity activity) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        };
    }

    private static Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    private static Callable<Boolean> state(final ListView list, final int position, final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // The count is checked first so row is never asked for a position the adapter does
                // not have yet.
                return list.getAdapter().getCount() > position && text.equals(text(row(list, position), R.id.tv_state));
            }
        };
    }

    private static View row(ListView list, int position) {
        // Binds a fresh row view from the adapter instead of the one on the screen.
        return list.getAdapter().getView(position, null, list);
    }

    /** The row the list shows on the screen at this position. */
    private static View shown(ListView list, int position) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // Idles first so the list lays out its children; the child index skips headers and counts
        // from the first visible row. Example: with 1 header, position 1 and first visible
        // position 0, this is child 2.
        return list.getChildAt(list.getHeaderViewsCount() + position - list.getFirstVisiblePosition());
    }

    /** The texts of the row at this position, as one string. */
    private static String rowText(ListView list, int position) {
        StringBuilder sb = new StringBuilder();
        collect(row(list, position), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        // Visible TextViews are appended, each followed by '|', and a hidden group's children are
        // still visited. Example: a row with a visible name and state gives name|state|.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            sb.append(((TextView) v).getText()).append('|');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** Waits until the list holds count rows, the first containing first. */
    private static void rows(final ListView list, final String first, final int count) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                // contains, not equals, because a row's text is all of its labels joined.
                return list.getAdapter() != null && list.getAdapter().getCount() == count && rowText(list, 0).contains(first);
            }
        });
    }

    /** Waits until the list's rows contain these texts in this order. */
    private static void rows(final ListView list, final String... texts) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                // The count must match exactly, then row i must contain texts[i] for every i.
                if (list.getAdapter() == null || list.getAdapter().getCount() != texts.length) {
                    return false;
                }
                for (int i = 0; i < texts.length; i++) {
                    if (!rowText(list, i).contains(texts[i])) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    private static void assertRows(View page, int listId, String... texts) throws Exception {
        rows((ListView) page.findViewById(listId), texts);
    }

    private static String text(Object parent, int id) {
        // parent must be an Activity or a View; anything else throws ClassCastException.
        View v = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** Clicks the view showing this text. */
    private static void click(View root, String text) {
        // Needs an exact text match and clicks every match in the tree, not just the first.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                click(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    private static void swipe(View view, float fromY, float toY) {
        // Down at fromY, then five moves in equal steps 10 ms apart, then up at toY at 60 ms.
        // Example: 400 to 50 moves through 330, 260, 190, 120 and 50. Dispatching lets parent
        // views intercept the gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    private File file(String name, int size) throws Exception {
        byte[] b = new byte[size];
        // Seeding Random with the size makes the content depend only on the size, so files of the
        // same size hold the same bytes on every run.
        new Random(size).nextBytes(b);
        File f = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(b);
        }
        return f;
    }

    private File image(String name) throws Exception {
        File f = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Every image is the same 8 by 8 transparent PNG, so image files differ only by name.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    private static byte[] bytes(File f) throws Exception {
        return java.nio.file.Files.readAllBytes(f.toPath());
    }

    /** A form POST with the logged-in session; gives the reply. */
    private String http(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // setDoOutput makes HttpURLConnection send a POST with the form as its body.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // The form is appended after the session pair, and callers pass it already encoded; an
            // empty form leaves a trailing &.
            out.write(("sessionid=" + LoginUtils.getUserSession(app) + "&" + form).getBytes("UTF-8"));
        }
        return new String(read(c.getInputStream()), "UTF-8");
    }

    /** Sends one chunk of a video post, as the upload manager does. */
    private void chunk(int id, int trunk, byte[] content) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Constants.URL_UP_DYNAMIC_VIDEO).openConnection();
        c.setDoOutput(true);
        // A multipart body built by hand with boundary b0: three text fields, then the file part,
        // then the closing boundary.
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0");
        try (OutputStream out = c.getOutputStream()) {
            String[][] fields = {{"sessionid", LoginUtils.getUserSession(app)}, {"sourceid", "" + id}, {"trunk", "" + trunk}};
            for (String[] f : fields) {
                out.write(("--b0\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n").getBytes("UTF-8"));
            }
            out.write("--b0\r\nContent-Disposition: form-data; name=\"file\"; filename=\"c\"\r\nContent-Type: video/mp4\r\n\r\n".getBytes("UTF-8"));
            out.write(content);
            out.write("\r\n--b0--\r\n".getBytes("UTF-8"));
        }
        // The reply's code field must be 200 for the chunk to count as accepted.
        assertEquals(200, new JSONObject(new String(read(c.getInputStream()), "UTF-8")).getInt("code"));
    }

    private static byte[] get(String url) throws Exception {
        return read(new URL(url).openStream());
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Copies in 8 KB reads until read returns -1, then closes the stream.
        for (int r; (r = in.read(buf)) > 0; ) {
            out.write(buf, 0, r);
        }
        in.close();
        return out.toByteArray();
    }
}
