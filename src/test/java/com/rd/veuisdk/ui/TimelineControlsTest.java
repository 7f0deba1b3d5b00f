/*
 * Drives the kit's time-line widgets under Robolectric with native graphics, so rendered bitmaps
 * hold real pixels that the tests read back. Seek-bar tests build the bar through seekBar() and
 * feed it touches with TouchControlsTest.touch. They log every listener call as a string in calls
 * and compare the whole sequence at the end. The time-line test steps scroll positions and
 * computeScroll by hand. The thumbnail test writes a PNG frame, starts background thumbnail
 * loading and polls the main looper until the results arrive.
 */
package com.rd.veuisdk.ui;

import static com.rd.veuisdk.ui.DrawnControlsTest.render;
import static com.rd.veuisdk.ui.TouchControlsTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import com.rd.vecore.VirtualVideo;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.Scene;
import com.rd.veuisdk.R;
import com.rd.veuisdk.model.SplitItem;
import com.rd.veuisdk.ui.extrangseekbar.ExtRangeSeekbarPlus;
import com.rd.veuisdk.ui.extrangseekbar.RangSeekBarBase;
import com.rd.veuisdk.videoeditor.widgets.TimeLineScrollListener;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** The kit's time-line controls: the range seek bar, the scrolling time line and the split thumbnail strip. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimelineControlsTest {
    /**
     * Gives each test a fresh temporary directory for the PNG frame, which is removed afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Activity activity;
    /**
     * JUnit creates a new instance for each test, so every test starts with an empty call log.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** A seek bar 224 px wide (12 px hands, 200 px usable) at x 50 of its parent, over 10 s. */
    private ExtRangeSeekbarPlus seekBar() {
        ExtRangeSeekbarPlus bar = new ExtRangeSeekbarPlus(activity, null);
        render(bar, 50, 0, 224, 48);
        // With 200 usable px over 10000 ms, each px is worth 50 ms; setRange(0, 10000) puts the
        // two hands at the ends.
        bar.setDuration(10000);
        bar.setRange(0, 10000);
        return bar;
    }

    @Test
    public void rangeSeekBarDragsAHandAndReportsTheRange() {
        ExtRangeSeekbarPlus bar = seekBar();
        bar.setHandListener(new RangSeekBarBase.HandListener() {
            public boolean onHandSelected(int h) { calls.add("selected " + h); return false; }
            public void onHandMoved(long p) { calls.add("moved " + p); }
            public void onHandsReleased(long l, long r, long thumb) { calls.add("released " + l + " " + r + " " + thumb); }
        });
        // The down at x 6 falls inside the left hand (0 to 12) and is reported as hand 1. Moving
        // to x 32 puts that hand at (32 - 12) × 50 = 1000 ms, the value the move, the release and
        // getStartValue all carry, while the right hand stays at 10000.
        touch(bar, MotionEvent.ACTION_DOWN, 6, 24);
        touch(bar, MotionEvent.ACTION_MOVE, 32, 24);
        touch(bar, MotionEvent.ACTION_UP, 32, 24);
        assertEquals("[selected 1, moved 1000, released 1000 10000 1000]", calls.toString());
        assertEquals(1000, bar.getStartValue());
        // This draw after the drag has no pixel checks; any exception while drawing the moved hand
        // fails the test.
        render(bar, 50, 0, 224, 48);
    }

    @Test
    public void trimModeMovesAWindowOfFixedLength() {
        ExtRangeSeekbarPlus bar = seekBar();
        bar.setRangeMode(false);
        bar.setFixedSpan(2000);
        bar.setRangeChangeListener(new ExtRangeSeekbarPlus.RangeChangeListener() {
            public void onSpanChanged(int pos) { calls.add("span " + pos); }
            public void onRangeChanging(long s, long e) { calls.add("changing " + s + "-" + e); }
            public void onRangeChanged(long s, long e) { calls.add("changed " + s + "-" + e); }
            public void onPositionChanged(long pos) { calls.add("position " + pos); }
        });
        // In trim mode the drag shifts the whole 2000 ms window: 50 px right × 50 ms = 2500, so
        // the window becomes 2500-4500. onSpanChanged reports the window start at each down, 0
        // before the drag and 2500 after it.
        touch(bar, MotionEvent.ACTION_DOWN, 150, 24);
        touch(bar, MotionEvent.ACTION_MOVE, 200, 24);
        touch(bar, MotionEvent.ACTION_UP, 200, 24);
        // a touch that does not move leaves the window where it is
        touch(bar, MotionEvent.ACTION_DOWN, 200, 24);
        touch(bar, MotionEvent.ACTION_MOVE, 200, 24);
        touch(bar, MotionEvent.ACTION_UP, 200, 24);
        assertEquals("[span 0, changing 2500-4500, changed 2500-4500, span 2500, changing 2500-4500, changed 2500-4500]",
                calls.toString());
        render(bar, 50, 0, 224, 48);
    }

    @Test
    public void playheadDragShowsAReadableTimeHintAboveTheHands() {
        // The bar's height is taken from the hint dimension so there is room above the hands for
        // the time text.
        int h = activity.getResources().getDimensionPixelSize(R.dimen.preview_rangseekbarplus_height_hint);
        ExtRangeSeekbarPlus bar = new ExtRangeSeekbarPlus(activity, null);
        render(bar, 0, 0, 224, h);
        bar.setDuration(10000);
        bar.setRange(0, 10000);
        bar.setHandListener(new RangSeekBarBase.HandListener() {
            public boolean onHandSelected(int hand) { return false; }
            public void onHandMoved(long p) { }
            public void onHandsReleased(long l, long r, long thumb) { }
        });
        touch(bar, MotionEvent.ACTION_DOWN, 112, h - 10);
        Bitmap b = render(bar, 0, 0, 224, h);
        int handTop = 0;
        // Scans column 6, which lies inside the left hand, downward for the first pure white pixel
        // and takes that row as the top edge of the hands.
        while (b.getPixel(6, handTop) != Color.WHITE) {
            handTop++;
        }
        // Counts the rows above that edge that hold any pixel with a red channel above 0x80; at
        // least 7 such rows are taken to mean the hint text is tall enough to read.
        int textRows = 0;
        for (int y = 0; y < handTop; y++) {
            for (int x = 0; x < 224; x++) {
                if (Color.red(b.getPixel(x, y)) > 0x80) {
                    textRows++;
                    break;
                }
            }
        }
        assertTrue("text rows above the hands: " + textRows, textRows >= 7);
    }

    @Test
    public void timeLineReportsScrollBeginProgressAndEnd() {
        TimeLine line = new TimeLine(activity);
        View content = new View(activity);
        // Content 3000 px wide in a 300 px line leaves room to scroll to every x used below.
        content.setMinimumWidth(3000);
        line.addView(content);
        line.addScrollListener(new TimeLineScrollListener() {
            public void onScrollBegin(View v, int x, int y, boolean byUser) { calls.add("begin " + x); }
            public void onScrollProgress(View v, int x, int y, boolean byUser) { calls.add("progress " + x); }
            public void onScrollEnd(View v, int x, int y, boolean byUser) { calls.add("end " + x); }
        });
        // the time line reports scroll changes on each frame, in computeScroll
        ScrollingControlsTest.layout(line, 300, 100);
        // -1 marks a pause of 500 ms of idle looper time with no scroll change. Traced: 100 starts
        // a scroll (begin 100), 150 continues it (progress 150), the pause ends it at the last x
        // (end 150), and 200 starts a new one (begin 200).
        for (int x : new int[]{100, 150, -1, 200}) {
            if (x < 0) {
                ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            } else {
                line.scrollToX(x, false);
            }
            line.computeScroll();
        }
        assertEquals("[begin 100, progress 150, end 150, begin 200]", calls.toString());
        line.scrollToX(0, false);
        Bitmap b = render(line, 0, 0, 300, 100);
        // At scroll 0 the pixel just right of getMarkX, near the top, must be the orange of the
        // mark.
        assertEquals(DrawnControlsTest.ORANGE, b.getPixel(line.getMarkX() + 1, 10));
    }

    @Test
    public void videoThumbNailViewTilesSplitsAndRemovesClips() throws Exception {
        File png = tmp.newFile("frame.png");
        Bitmap frame = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(png)) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MediaObject media = new MediaObject(png.getPath());
        // Once loading finishes, the strip is expected to have a thumbnail for time 10500 from
        // this single clip.
        media.setTimeRange(0, 12);
        Scene scene = new Scene().addMedia(media);
        VirtualVideo video = new VirtualVideo();
        video.addScene(scene);

        VideoThumbNailView strip = new VideoThumbNailView(activity, null);
        // setVideo returns the strip's size, and its width for this clip is expected to be 800 px.
        int[] size = strip.setVideo(video, scene);
        assertEquals(800, size[0]);
        strip.loadThumbnails();
        // Thumbnails come from background work. The loop polls up to 100 times, 50 ms apart, and
        // idles the main looper each time so that results posted back get applied.
        for (int i = 0; i < 100 && strip.getThumb(10500) == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        Bitmap b = render(strip, 0, 0, 800, 100);
        assertEquals(Color.BLUE, b.getPixel(100, 50));
        assertEquals(Color.BLUE, b.getPixel(700, 50));

        // Splitting at 9000 yields two clips. The 840 px render is expected to show a transparent
        // pixel at x 620 and the second clip's thumbnail still at x 700.
        strip.splitAt(9000);
        assertEquals(2, strip.getClips().size());
        SplitItem left = strip.getClipAt(3000);
        assertSame(strip.getClips().get(1), strip.findClipByX(700));
        b = render(strip, 0, 0, 840, 100);
        assertEquals(0, b.getPixel(620, 50));
        assertEquals(Color.BLUE, b.getPixel(700, 50));

        // Removing the left clip leaves one clip with a total duration of 3000, starting at
        // content left 0; the thumbnail for 4500 is gone while the one for 10500 remains.
        strip.removeClip(left);
        assertEquals(1, strip.getClips().size());
        assertEquals(3000, strip.getTotalClipDuration());
        assertEquals(0, strip.getContentBounds().left);
        assertNull(strip.getThumb(4500));
        assertNotNull(strip.getThumb(10500));

        // snapshots that end after clear() leave the cleared strip empty
        final CountDownLatch release = new CountDownLatch(1);
        final AtomicInteger entered = new AtomicInteger(), done = new AtomicInteger();
        VirtualVideo slow = new VirtualVideo() {
            @Override
            public boolean getSnapshot(Context context, float time, Bitmap bitmap) {
                entered.incrementAndGet();
                try {
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    return false;
                }
                bitmap.eraseColor(Color.RED);
                done.incrementAndGet();
                return true;
            }
        };
        slow.addScene(scene);
        VideoThumbNailView cleared = new VideoThumbNailView(activity, null);
        cleared.setVideo(slow, scene);
        cleared.loadThumbnails();
        // Waits up to 2 s for four snapshot calls to be blocked, then clears the strip before
        // letting them finish.
        for (int i = 0; i < 100 && entered.get() < 4; i++) {
            Thread.sleep(20);
        }
        cleared.clear();
        release.countDown();
        for (int i = 0; i < 100 && done.get() < 4; i++) {
            Thread.sleep(20);
        }
        // After the four calls finish, the extra sleep and idle let anything they post reach the
        // strip. The pixel at (50, 50) must still be transparent, so red frames that finish after
        // clear() are never drawn.
        Thread.sleep(100);
        ShadowLooper.idleMainLooper();
        assertEquals(0, render(cleared, 0, 0, 800, 100).getPixel(50, 50));
    }
}
