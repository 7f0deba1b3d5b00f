/*
 * Builds a screen in code from four kit controls and wires the trim bar's hand listener to a
 * status line, a progress bar and a pie. It then replays a drag on the left hand and sets the
 * volume bar. Last, it draws the whole window into a PNG and prints a summary. Checks are made by
 * eye on the saved image, and the test asserts nothing.
 */
package com.rd.veuisdk.example;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rd.veuisdk.ui.CircleProgressBarView;
import com.rd.veuisdk.ui.ExtProgressBar;
import com.rd.veuisdk.ui.VerticalSeekBar;
import com.rd.veuisdk.ui.extrangseekbar.ExtRangeSeekbarPlus;
import com.rd.veuisdk.ui.extrangseekbar.RangSeekBarBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Example of a screen a caller of the kit builds in code from its controls: a trim bar whose hands
 * set a progress bar and a pie, beside a vertical volume bar. Run with
 * {@code mvn -q -B -o test -Dtest=KitControlsExample}; it saves target/kit-controls.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KitControlsExample {
    @Test
    public void run() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout screen = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);
        // A dark grey background so the white status text and the controls stand out in the image.
        screen.setBackgroundColor(0xFF333333);
        final TextView status = new TextView(activity);
        status.setTextColor(Color.WHITE);
        final ExtRangeSeekbarPlus trim = new ExtRangeSeekbarPlus(activity, null);
        final ExtProgressBar progress = new ExtProgressBar(activity, null);
        final CircleProgressBarView pie = new CircleProgressBarView(activity, null);
        VerticalSeekBar volume = new VerticalSeekBar(activity);
        screen.addView(status);
        // Fixed pixel sizes give the touch coordinates below a known scale: x 81 on a 300 px trim
        // bar.
        screen.addView(trim, new LinearLayout.LayoutParams(300, 78));
        screen.addView(progress, new LinearLayout.LayoutParams(300, 12));
        LinearLayout row = new LinearLayout(activity);
        row.addView(pie, new LinearLayout.LayoutParams(80, 80));
        row.addView(volume, new LinearLayout.LayoutParams(40, 160));
        screen.addView(row);
        activity.setContentView(screen);
        // Runs posted work so layout finishes before the bar is given its duration and touches.
        ShadowLooper.idleMainLooper();

        // Duration and range both cover 20 s, so the hands start at the two ends.
        trim.setDuration(20000);
        trim.setRange(0, 20000);
        trim.setHandListener(new RangSeekBarBase.HandListener() {
            public boolean onHandSelected(int hand) { return false; }
            public void onHandMoved(long ms) { }
            public void onHandsReleased(long start, long end, long thumb) {
                status.setText("trimmed " + start + "-" + end + " ms");
                // The progress end is the start as parts per thousand of 20000 ms, and the pie is
                // the kept length as a percentage; for example, start 5000 and end 20000 give 250
                // and 75. start is a long, so 1000 * start can't overflow an int.
                progress.setProgressRange(0, (int) (1000 * start / 20000));
                pie.setProgress((int) (100 * (end - start) / 20000));
            }
        });
        // the user drags the left hand to a quarter of the bar
        long t = SystemClock.uptimeMillis();
        // The down at x 6 presses the left hand and the move to 81 drags it 75 px, a quarter of
        // 300; the event times step by 50 ms.
        trim.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 6, 24, 0));
        trim.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 81, 24, 0));
        trim.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 81, 24, 0));
        volume.updateProgress(60);
        ShadowLooper.idleMainLooper();

        View root = activity.getWindow().getDecorView();
        // The bitmap matches the decor view's size, so the whole window is captured.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // A relative path, resolved against the directory the tests run in.
        File png = new File("target/kit-controls.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(status.getText() + "; volume " + volume.getProgress() + "; saved " + png);
    }
}
