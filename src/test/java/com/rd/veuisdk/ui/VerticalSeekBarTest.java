/*
 * Checks VerticalSeekBar's touch handling under Robolectric. A bar laid out at 40 by 400 pixels is
 * dragged upward from y 300 to y 100. The test asserts the final progress and the exact order of
 * listener calls, then draws the bar to show that drawing after a drag does not throw.
 */
package com.rd.veuisdk.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VerticalSeekBarTest {

    @Test
    public void dragUpwardRaisesProgressAndReportsIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VerticalSeekBar bar = new VerticalSeekBar(activity);
        final List<String> calls = new ArrayList<>();
        bar.setDragListener(new VerticalSeekBar.DragListener() {
            public void onDragStart() { calls.add("start"); }
            public void onDrag(int progress) { calls.add("drag " + progress); }
            public void onDragEnd() { calls.add("end"); }
        });
        bar.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 40, 400);
        // Confirms the layout took effect, so the touch coordinates below fall inside the bar.
        assertEquals(40, bar.getWidth());

        long t = SystemClock.uptimeMillis();
        bar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 300, 0));
        bar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 20, 100, 0));
        bar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 20, 100, 0));

        // The expected 75 matches the finger's final y of 100 measured up from the bottom of the
        // 400-pixel height: 300 of 400.
        assertEquals(75, bar.getProgress());
        // The assertion demands exactly one drag report, so the down and up events may only give
        // their start and end calls.
        assertEquals("[start, drag 75, end]", calls.toString());
        bar.draw(new Canvas(Bitmap.createBitmap(40, 400, Bitmap.Config.ARGB_8888)));
    }
}
