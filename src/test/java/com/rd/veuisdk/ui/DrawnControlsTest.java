/*
 * Draws each of the kit's custom views into a bitmap with render and checks chosen pixels, so
 * expectations are about what is painted, not internal state. Each test builds a view in a plain
 * activity, sets progress, selection or checked state, and renders again to see the change. Native
 * graphics supply the real pixels, and ORANGE is the highlight colour the tests expect from the
 * views' drawables.
 */
package com.rd.veuisdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.rd.veuisdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The kit's drawn indicators, badges and image items, checked by their pixels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawnControlsTest {
    /**
     * Opaque colour expected wherever a view paints its selected or progress drawable.
     */
    static final int ORANGE = 0xFFFF8C00;
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Lays v out at (left, top) in its parent's coordinates and draws it into a bitmap of its size. */
    static Bitmap render(View v, int left, int top, int w, int h) {
        // EXACTLY specs force the size, and laying out at (left, top) sets the view's place in its
        // parent, which some tests vary. The canvas is not translated, so bitmap pixel (x, y) is
        // the view's own (x, y).
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(left, top, left + w, top + h);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    @Test
    public void circleProgressBarFromXmlColoursTheReachedWedgeFromTwelveOClock() {
        CircleProgressBar bar = new CircleProgressBar(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.extprogressDrawable, "@drawable/media_item_selected_bg").build());
        // On 48 px the centre is (24, 24); 25% is a clockwise quarter from twelve o'clock, so (36,
        // 12), up and right, is filled and both lower points are not.
        bar.setProgress(25);
        Bitmap b = render(bar, 0, 0, 48, 48);
        assertEquals(ORANGE, b.getPixel(36, 12));
        assertTrue(Color.red(b.getPixel(12, 36)) < 0x80);
        assertTrue(Color.red(b.getPixel(36, 36)) < 0x80);
    }

    @Test
    public void circleProgressBarPlacedFromCodeDrawsItsProgress() {
        CircleProgressBar bar = new CircleProgressBar(activity, null);
        // measured and laid out before it has a drawable
        render(bar, 0, 0, 40, 40);
        // Measuring works with no drawable; the drawable set afterwards is used on the next
        // render.
        assertEquals(40, bar.getMeasuredWidth());
        bar.setProgressDrawable(activity.getResources().getDrawable(R.drawable.media_item_selected_bg));
        bar.setProgress(25);
        Bitmap b = render(bar, 0, 0, 48, 48);
        assertEquals(ORANGE, b.getPixel(36, 12));
        assertTrue(Color.red(b.getPixel(12, 36)) < 0x80);
    }

    @Test
    public void glTouchViewDimsTheShareDraggedOver() {
        GlTouchView gl = new GlTouchView(activity, null);
        render(gl, 0, 0, 300, 400);
        // Ten moves 10 px and 100 ms apart take the finger from x 10 to 110.
        long t = SystemClock.uptimeMillis();
        gl.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
        for (int i = 1; i <= 10; i++) {
            gl.onTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 10 + i * 10, 200, 0));
        }
        Bitmap b = render(gl, 0, 0, 300, 400);
        // x 50, passed by the drag, is dimmed; x 150, beyond where the finger stopped, stays
        // clear.
        assertEquals(0x80000000, b.getPixel(50, 200));
        assertEquals(0, b.getPixel(150, 200));
    }

    @Test
    public void circleProgressBarViewDrawsItsWedgeAndClearsItAtZero() {
        CircleProgressBarView pie = new CircleProgressBarView(activity, null);
        // Half progress on 60 px fills the right half from twelve to six o'clock, so (40, 30) is
        // green and (20, 30) empty.
        pie.setProgress(50);
        Bitmap b = render(pie, 0, 0, 60, 60);
        assertEquals(Color.GREEN, b.getPixel(40, 30));
        assertEquals(0, b.getPixel(20, 30));
        pie.setProgress(0);
        assertEquals(0, render(pie, 0, 0, 60, 60).getPixel(40, 30));
    }

    @Test
    public void extProgressBarFillsToItsProgressAndMarksWhereItIsPlacedInItsParent() {
        ExtProgressBar bar = new ExtProgressBar(activity, null);
        bar.setProgressRange(0, 500);
        // The first render sizes the bar, placed 100 px in and 40 px down in its parent, before
        // the marker is added.
        render(bar, 100, 40, 200, 20);
        bar.addMarker(750);
        Bitmap b = render(bar, 100, 40, 200, 20);
        // 50 lies in the orange fill and 130 is empty; removing the last marker must clear x 150,
        // so that white belongs to the marker added at 750.
        assertEquals(ORANGE, b.getPixel(50, 10));
        assertEquals(Color.WHITE, b.getPixel(102, 10));
        assertEquals(0, b.getPixel(130, 10));
        assertEquals(Color.WHITE, b.getPixel(150, 10));
        bar.removeLastMarker();
        assertEquals(0, render(bar, 100, 40, 200, 20).getPixel(150, 10));
    }

    @Test
    public void selectionBadgesSitAtTheTopRightOfTheViewWhereverItIs() {
        ExtItemView item = new ExtItemView(activity, null);
        item.setSelected(true);
        // Placed at left 100, the badge still lands near the view's own top right, (82, 18), so it
        // is drawn from view-local bounds.
        assertEquals(ORANGE, render(item, 100, 0, 100, 100).getPixel(82, 18));
        item.setSelected(false);
        assertEquals(0, render(item, 100, 0, 100, 100).getPixel(82, 18));

        NumItemView num = new NumItemView(activity);
        // With index 4 on 120 px, orange shows at (66, 10) near the top, while the lower-left
        // point (20, 100) stays empty.
        num.setIndex(4);
        num.setSelected(true);
        Bitmap b = render(num, 200, 0, 120, 120);
        assertEquals(ORANGE, b.getPixel(66, 10));
        assertEquals(0, b.getPixel(20, 100));

        ExtListItemView listItem = new ExtListItemView(activity, null);
        Bitmap blue = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        // The 10 px image is stretched over 100 px, so even (97, 97) is blue; selecting adds a
        // tint that raises red and lowers blue at the centre.
        listItem.setBitmap(blue);
        assertEquals(Color.BLUE, render(listItem, 50, 50, 100, 100).getPixel(97, 97));
        listItem.setSelected(true);
        int tinted = render(listItem, 50, 50, 100, 100).getPixel(50, 50);
        assertTrue(Color.red(tinted) > 0x60 && Color.blue(tinted) < 0xC0);
    }

    @Test
    public void extListItemStyleFramesItsImageWhileSelected() {
        ExtListItemStyle style = new ExtListItemStyle(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.extSrc, "@drawable/media_item_selected_bg").build());
        // The drawable fills the middle; the edge at y 2 is empty until selection draws the frame
        // there.
        Bitmap b = render(style, 0, 0, 60, 60);
        assertEquals(ORANGE, b.getPixel(30, 30));
        assertEquals(0, b.getPixel(30, 2));
        style.setSelected(true);
        assertEquals(ORANGE, render(style, 0, 0, 60, 60).getPixel(30, 2));
    }

    @Test
    public void roundImagesFollowTheirCheckedState() {
        CircleImageView circle = new CircleImageView(activity);
        circle.setImageDrawable(new ColorDrawable(Color.BLUE));
        circle.setBorderColor(Color.RED);
        Bitmap off = render(circle, 0, 0, 80, 80);
        // The corner lies outside the circle and stays clear; checking must change the top edge
        // pixel (40, 1), where the border goes.
        assertEquals(0, off.getPixel(1, 1));
        assertEquals(Color.BLUE, off.getPixel(40, 40));
        circle.setChecked(true);
        assertNotEquals(off.getPixel(40, 1), render(circle, 0, 0, 80, 80).getPixel(40, 1));

        ExtSquareImageView square = new ExtSquareImageView(activity, null);
        square.setImageDrawable(new ColorDrawable(Color.BLUE));
        Bitmap n = render(square, 0, 0, 80, 80);
        assertEquals(Color.BLUE, n.getPixel(40, 40));
        square.setChecked(true);
        // Checked, the top edge is green; unchecked it was black in n, while the centre shows the
        // image.
        assertEquals(Color.GREEN, render(square, 0, 0, 80, 80).getPixel(40, 0));
        assertEquals(Color.BLACK, n.getPixel(40, 0));
    }

    @Test
    public void squareViewPaintsItsColourAndCheckedBorder() {
        SquareView square = new SquareView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.square_bg, "#FF0000FF").build());
        // square_bg gives the fill; checking adds an orange border at the left edge (1, 30).
        assertEquals(Color.BLUE, render(square, 0, 0, 60, 60).getPixel(30, 30));
        square.setChecked(true);
        assertEquals(ORANGE, render(square, 0, 0, 60, 60).getPixel(1, 30));
    }
}
