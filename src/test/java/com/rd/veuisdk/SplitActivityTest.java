/*
 * Drives the split screen on a 4-second clip as a user would. A split at the start is refused with
 * a toast, and a split at the timeline's middle makes two pieces. A long press and drag then
 * carries the right piece to the delete spot. Confirming returns the remaining ranges, while
 * cancelling returns RESULT_CANCELED. Time moves only through idle, which advances the paused main
 * looper so delayed scroll and long-press callbacks run.
 */
package com.rd.veuisdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.rd.veuisdk.utils.SizeConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplitActivityTest {
    @Test
    public void splitsAtThePlayheadDeletesADraggedPieceAndReturnsThePieces() {
        SplitActivity split = open();
        View timeline = split.findViewById(R.id.priview_edit_split);
        split.findViewById(R.id.rlSplitScreen).performClick(); // the first-use hint, tapped away
        split.findViewById(R.id.prepare_split).performClick();
        // With the playhead still at 0 the split is refused, so only the toast shows.
        assertEquals(split.getString(R.string.split_duration_too_low), ShadowToast.getTextOfLatestToast());

        int lineWidth = split.findViewById(R.id.split_videoview).getWidth();
        // Half the line width is half the clip, so the split lands near 2 s; the 400 ms idle lets
        // pending scroll callbacks run before the split is asked for.
        timeline.scrollTo(lineWidth / 2, 0);
        idle(400);
        split.findViewById(R.id.prepare_split).performClick();
        idle(100);

        // long-press the right piece, then drag it down onto the trash in the preview's middle
        int[] at = new int[2], preview = new int[2];
        timeline.getLocationInWindow(at);
        View rlPreview = split.findViewById(R.id.rlPreview);
        rlPreview.getLocationInWindow(preview);
        // 30 px right of the centre puts the press on the piece after the split; y is the
        // timeline's vertical middle in window coordinates, which is what the decor view dispatch
        // expects.
        float x = timeline.getWidth() / 2f + 30, y = at[1] + timeline.getHeight() / 2f;
        touch(split, MotionEvent.ACTION_DOWN, x, y);
        // 800 ms is longer than Android's default long-press timeout of 500 ms, so the hold starts
        // the drag.
        idle(800);
        // The release point works out to the preview's middle plus half of the timeline height
        // minus THUMB_HEIGHT; for example, a 600 px preview at y 100, a timeline at 500 and a 100
        // px thumb give dy = 300 - (400 + 50) = -150, an upward move to y 400.
        int dy = rlPreview.getHeight() / 2 - (at[1] - preview[1] + SizeConfig.THUMB_HEIGHT / 2);
        touch(split, MotionEvent.ACTION_MOVE, x, y);
        touch(split, MotionEvent.ACTION_MOVE, x, y + dy);
        touch(split, MotionEvent.ACTION_UP, x, y + dy);
        idle(300);

        split.findViewById(R.id.public_menu_sure).performClick();
        assertTrue(split.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(split).getResultCode());
        // Only the left piece, 0 to 2 s, is left after the deletion; the 0.05 tolerance allows for
        // the scroll not landing on exactly half.
        assertArrayEquals(new float[]{0f, 2f},
                shadowOf(split).getResultIntent().getFloatArrayExtra(SplitActivity.EXTRA_RANGES), 0.05f);

        SplitActivity other = open();
        other.findViewById(R.id.public_menu_cancel).performClick();
        assertTrue(other.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
    }

    private static SplitActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplitActivity.class)
                .putExtra(SplitActivity.EXTRA_MEDIA, KitMedia.video("split.mp4", 4000));
        SplitActivity split = Robolectric.buildActivity(SplitActivity.class, intent).setup().get();
        idle(100);
        return split;
    }

    private static void touch(Activity a, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
