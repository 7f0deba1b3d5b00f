/*
 * Runs FaceFilterAdapter in a grid against a local HTTP server to check picking, downloading with
 * a progress bar, cancelling and a retry; a second test checks the ring drawn around the selected
 * sticker. The server thread answers every path with 2000 bytes. The first request for /b holds
 * after half of them on the release latch, which the test frees only after cancelling, so that
 * download stays half done long enough to draw its bar. Native graphics mode makes drawing into
 * bitmaps produce real pixels for the colour checks.
 */
package com.rd.veuisdk.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.rd.cache.ImageResizer;
import com.rd.veuisdk.R;
import com.rd.veuisdk.listener.OnFileChosenListener;
import com.rd.veuisdk.manager.FaceInfo;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceFilterAdapterTest {
    /**
     * Counted down by the test after cancelDownloads, letting the stalled /b response finish.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Set by the first /b request, so every later /b request, such as the retry after cancelling,
     * is served without a pause.
     */
    private boolean stalled;

    @Test
    public void picksDownloadsWithProgressAndCancels() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                boolean stall = ex.getRequestURI().getPath().equals("/b") && !stalled;
                stalled |= stall;
                // The declared length of 2000 matches the two 1000-byte writes, so a finished
                // download is 2000 bytes long.
                ex.sendResponseHeaders(200, 2000);
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(new byte[1000]);
                    out.flush();
                    if (stall) {
                        // Waits at most 5 s, so a test that never releases the latch can't hold
                        // the server thread forever.
                        release.await(5, TimeUnit.SECONDS);
                    }
                    out.write(new byte[1000]);
                } catch (InterruptedException | IOException ignored) {
                }
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // A fresh directory for each run, named by nanoTime, so files from an earlier run don't
        // count as already downloaded.
        File dir = new File(System.getProperty("java.io.tmpdir"), "faces" + System.nanoTime());
        dir.mkdirs();
        File have = new File(dir, "have.face"), a = new File(dir, "a.face"), b = new File(dir, "b.face");
        have.createNewFile();
        ArrayList<FaceInfo> faces = new ArrayList<>();
        // There are four faces: a built-in one given a drawable id and no URL, a file that already
        // exists, and two missing files with download URLs.
        faces.add(new FaceInfo("111", "" + R.drawable.camera_effect_0, ""));
        faces.add(new FaceInfo(have.getPath(), "", ""));
        faces.add(new FaceInfo(a.getPath(), "", base + "/a"));
        faces.add(new FaceInfo(b.getPath(), "", base + "/b"));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GridView grid = new GridView(activity);
        grid.setNumColumns(4);
        activity.setContentView(grid);
        FaceFilterAdapter adapter = new FaceFilterAdapter(activity, new ImageResizer(activity, 56, 56), faces, 0, 4);
        final List<String> chosen = new ArrayList<>();
        adapter.setOnFileChosenListener(new OnFileChosenListener() {
            @Override
            public void onFileChosen(String path, int position) {
                chosen.add(path + "@" + position);
            }
        });
        adapter.setGridView(grid);
        grid.setAdapter(adapter);
        idle();
        // The cell for the existing file hides its download layer, while the cell for the missing
        // one shows it.
        assertEquals(View.GONE, cell(grid, 1, R.id.down_item_layout).getVisibility());
        assertEquals(View.VISIBLE, cell(grid, 2, R.id.down_item_layout).getVisibility());

        cell(grid, 1, R.id.ivItemImage).performClick();
        assertEquals(have.getPath() + "@1", chosen.get(0));

        cell(grid, 2, R.id.down_item_layout).performClick();
        // Polls for up to 2 s, 100 rounds of 20 ms, running the main looper each round so the
        // download's posted completion reaches the listener.
        for (int i = 0; i < 100 && chosen.size() < 2; i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals(2000, a.length());
        assertEquals(a.getPath() + "@2", chosen.get(1));
        assertEquals(View.GONE, cell(grid, 2, R.id.down_item_layout).getVisibility());

        Thread.sleep(1600); // progress is drawn at most every 1.5 s
        cell(grid, 3, R.id.down_item_layout).performClick();
        View bar = cell(grid, 3, R.id.down_pbar);
        Bitmap drawn = Bitmap.createBitmap(56, 56, Bitmap.Config.ARGB_8888);
        // Samples the bar at x 42 of 56, three quarters across, and below at x 14, one quarter
        // across; after 1000 of 2000 bytes only the first is expected green.
        for (int i = 0; i < 100 && drawn.getPixel(42, 28) != Color.GREEN; i++) {
            Thread.sleep(20);
            idle();
            bar.draw(new Canvas(drawn));
        }
        assertEquals(Color.GREEN, drawn.getPixel(42, 28)); // half done: the right half
        assertNotEquals(Color.GREEN, drawn.getPixel(14, 28));

        adapter.cancelDownloads();
        // Freed only after cancelling, so the server's second write goes to a download already
        // cancelled, and the partial b.face is expected to be gone.
        release.countDown();
        Thread.sleep(300);
        idle();
        assertFalse(b.exists());
        assertEquals(View.VISIBLE, cell(grid, 3, R.id.down_state).getVisibility());
        cell(grid, 3, R.id.down_item_layout).performClick();
        // Only the file's existence is polled here, so the main looper isn't run.
        for (int i = 0; i < 100 && !b.exists(); i++) {
            Thread.sleep(20);
        }
        assertTrue(b.exists());
        server.stop(0);
    }

    @Test
    public void ringsThePickedStickerInTheSelectedColour() {
        ArrayList<FaceInfo> faces = new ArrayList<>();
        faces.add(new FaceInfo("111", "" + R.drawable.camera_effect_0, ""));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GridView grid = new GridView(activity);
        activity.setContentView(grid);
        FaceFilterAdapter adapter = new FaceFilterAdapter(activity, new ImageResizer(activity, 56, 56), faces, 0, 1);
        adapter.setGridView(grid);
        grid.setAdapter(adapter);
        idle();
        // With the selection at 0 the only sticker is ringed in main_orange; moving the selection
        // to 1, where there is no item, turns the ring gray.
        assertEquals(activity.getResources().getColor(R.color.main_orange), ringOf(cell(grid, 0, R.id.ivItemImage)));
        adapter.setSelectedPosition(1);
        idle();
        assertEquals(Color.GRAY, ringOf(cell(grid, 0, R.id.ivItemImage)));
    }

    /** The colour at the top of the round image's ring. */
    private static int ringOf(View image) {
        Bitmap b = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        image.draw(new Canvas(b));
        // Reads the pixel 2 px below the top edge at half the width.
        return b.getPixel(image.getWidth() / 2, 2);
    }

    private static View cell(GridView grid, int position, int id) {
        // getChildAt returns null for an index with no laid-out child, so the position must be a
        // visible cell.
        return grid.getChildAt(position).findViewById(id);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
