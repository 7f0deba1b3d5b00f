/*
 * Tests the video upload managers against StubServer. Each test logs in, writes random bytes to a
 * cache file, and starts an upload, either through UploadDynamicVideoService or by handing Part
 * objects to UploadVideoManager. It then polls the shared notified list until enough progress
 * values arrive. The one observer is added to a manager at the start of a test and removed at its
 * end, so values from one test do not leak into another. post, get and read call the server
 * directly over HttpURLConnection, both to set up data and to check what it stored.
 */
package com.calberia.juxian.Manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.calberia.juxian.bean.Part;
import com.calberia.juxian.net.Constants;
import com.calberia.juxian.service.UploadDynamicVideoService;
import com.calberia.juxian.util.LoginUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xutils.HttpManager;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Random;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UploadManagersTest {
    /**
     * Ties file sizes to the service's chunk size, so 2 * CHUNK + 100 bytes always splits into
     * three chunks with a short last one.
     */
    private static final int CHUNK = UploadDynamicVideoService.CHUNK_SIZE;
    private Context ctx;
    /**
     * Synchronized because the observer runs on whatever thread delivers an upload reply, while
     * the test thread reads the list's size and elements.
     */
    private final List<Integer> notified = Collections.synchronizedList(new ArrayList<Integer>());
    private final Observer observer = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            // The argument is cast to Integer as a percentage; any other type would throw
            // ClassCastException during the manager's notify.
            notified.add((Integer) arg);
        }
    };

    @Before
    public void logIn() throws Exception {
        // reset clears ids and stored chunks left by earlier tests.
        StubServer.start().reset();
        ctx = RuntimeEnvironment.getApplication();
        // Must run before any x.http() call, including the one the timeout test wraps in a proxy.
        x.Ext.init(RuntimeEnvironment.getApplication());
        JSONObject login = post(Constants.URL_LOGIN, "phone=13800000001&token=calberia&password=14285bca89f1ad3426e0b3ffcfd88b2a");
        // The session id from the login reply is stored where the service and managers read it,
        // through LoginUtils.
        LoginUtils.setUserSession(ctx, login.getJSONObject("result").getString("sessionid"));
    }

    @Test
    public void dynamicVideoGoesInChunksAndReportsTheStoredShare() throws Exception {
        // Creates the dynamic post first; the id in its reply keys both the progress map entry and
        // the stored file checked below.
        int id = post(Constants.URL_UP_DYNAMIC, "sessionid=" + LoginUtils.getUserSession(ctx) + "&id=1&type=3&total=3&content=x")
                .getJSONObject("result").getInt("id");
        // Chunks of CHUNK, CHUNK and 100 bytes give integer progress steps of 33, 66 and 100
        // percent.
        byte[] video = bytes(2 * CHUNK + 100);
        UploadDynamicVideoManager.getObservable().addObserver(observer);

        // The constructor alone starts the upload; the instance is not kept.
        new UploadDynamicVideoService(ctx, id, file("clip.mp4", video).getPath(), new ArrayList<String>());

        awaitNotifications(3);
        for (int i = 1; i < 3; i++) {//it only rises, in whatever order the chunks' replies come back
            assertTrue(notified.toString(), notified.get(i - 1) <= notified.get(i) && Arrays.asList(33, 66, 100).contains(notified.get(i - 1)));
        }
        assertEquals(100, (int) notified.get(2));
        assertEquals(100, (int) UploadDynamicVideoManager.getObservable().getMap().get(id));
        // A byte-for-byte match shows the server stored the chunks by index, whatever order their
        // replies took.
        assertArrayEquals(video, get(Constants.BASE_URL + "/files/v" + id + ".mp4"));
        UploadDynamicVideoManager.getObservable().deleteObserver(observer);
    }

    @Test
    public void sourceVideoResumeSendsOnlyTheListedChunks() throws Exception {
        byte[] video = bytes(3 * CHUNK);
        String path = file("source.mp4", video).getPath();
        UploadVideoManager manager = UploadVideoManager.getObservable();
        manager.addObserver(observer);
        for (int i = 0; i < 3; i++) {
            byte[] chunk = Arrays.copyOfRange(video, i * CHUNK, (i + 1) * CHUNK);
            // Every Part carries id 77, index i of 3 and the resume list ["2"], so the manager
            // should send only the chunk that the list names.
            manager.upload(new Part(ctx, 77, path, "source.mp4", chunk, i, 3, new ArrayList<>(Arrays.asList("2")), null));
        }

        awaitNotifications(1);
        // The extra 300 ms lets any chunk that was wrongly sent report, so the exact-list assert
        // below would catch it.
        idle(300);
        // Only chunk 2 was sent: the server holds chunk 2 of [1, 2].
        assertEquals(Arrays.asList(50), notified);
        // getId reports the id of the Parts handed in.
        assertEquals(77, manager.getId());
        manager.deleteObserver(observer);
    }

    @Test
    public void sourceVideoChunkThatTimesOutIsListedForTheResume() throws Exception {
        final HttpManager http = x.http();
        // A dynamic proxy over HttpManager lowers the read timeout on each call's first argument,
        // taken as RequestParams, then forwards to the real manager.
        x.Ext.setHttpManager((HttpManager) Proxy.newProxyInstance(HttpManager.class.getClassLoader(),
                new Class<?>[]{HttpManager.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        ((RequestParams) args[0]).setReadTimeout(200);//a short wait: the stand-in holds the chunk a second
                        return method.invoke(http, args);
                    }
                }));
        // The server delays chunk 1, so the 200 ms read timeout fires and that request fails.
        StubServer.failChunk = 1;
        UploadVideoManager manager = UploadVideoManager.getObservable();
        manager.addObserver(observer);
        try {
            byte[] video = bytes(CHUNK);
            // One chunk, index 0 of 1, with a null resume list, so the failure path has to build
            // the list itself.
            manager.upload(new Part(ctx, 78, file("late.mp4", video).getPath(), "late.mp4", video, 0, 1, null, null));
            awaitNotifications(1);
            // Progress is still reported after the failure: 0 percent, since nothing finished.
            assertEquals(0, (int) notified.get(0));
            assertTrue(manager.getList().toString(), manager.getList().contains("1"));
        } finally {
            // Done in finally so that a failed assert cannot leave the short-timeout proxy in
            // place for later tests.
            x.Ext.setHttpManager(null);
            manager.deleteObserver(observer);
        }
    }

    private void awaitNotifications(int n) throws InterruptedException {
        // Polls for at most 20 s. The assert then fails if fewer than n values arrived, or if more
        // than n did.
        long end = System.currentTimeMillis() + 20000;
        while (notified.size() < n && System.currentTimeMillis() < end) {
            idle(20);
        }
        assertEquals(n, notified.size());
    }

    private static void idle(long ms) throws InterruptedException {
        // Robolectric's paused main looper runs posted work only when idled, so callbacks run both
        // before and after the sleep.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static byte[] bytes(int n) {
        byte[] b = new byte[n];
        // Seeded with the length, so the same size always gives the same bytes.
        new Random(n).nextBytes(b);
        return b;
    }

    private File file(String name, byte[] content) throws Exception {
        // Overwrites any existing file of that name in the app's cache directory.
        File f = new File(ctx.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(content);
        }
        return f;
    }

    private static JSONObject post(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        // A non-2xx status makes getInputStream throw, so only successful replies reach the JSON
        // parse.
        return new JSONObject(new String(read(c.getInputStream()), "UTF-8"));
    }

    private static byte[] get(String url) throws Exception {
        return read(new URL(url).openStream());
    }

    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Copies until read returns -1; with a non-empty buffer, read never returns 0 before the
        // end of the stream.
        for (int r; (r = in.read(buf)) > 0; ) out.write(buf, 0, r);
        in.close();
        return out.toByteArray();
    }
}
