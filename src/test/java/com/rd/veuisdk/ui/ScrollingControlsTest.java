/*
 * Exercises the kit's scroll and touch-routing containers under Robolectric. Each test builds a
 * view on the activity's context and either lays it out by hand or attaches it to the activity. It
 * then feeds the view synthetic MotionEvents or direct scroll calls and asserts scroll offsets,
 * the page index or whether a touch was consumed. The static helpers layout and drag are imported
 * by the other test classes in this package, so changing their sizing or timing changes those
 * tests too.
 */
package com.rd.veuisdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import android.support.v4.view.PagerAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The kit's scrolling and touch-routing containers. */
@RunWith(RobolectricTestRunner.class)
public class ScrollingControlsTest {
    private Activity activity;

    @Before
    public void setUp() {
        // setup() runs the activity through create, start and resume, so views later attached with
        // setContentView get a window and a layout pass once the main looper is idled.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Uses EXACTLY specs and lays out at the origin, so a view with no parent is offered exactly w
     * by h; a view that overrides onMeasure can still report its own size, as the bucket list test
     * expects.
     */
    static void layout(View v, int w, int h) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
    }

    /** Sends down at (x0,y0), moves in steps to (x1,y1), then up; returns what dispatch answered to the down. */
    static boolean drag(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        boolean down = v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Moves are linear steps 20 ms apart and the up comes 20 ms after the last one; for x from
        // 250 to 50 the moves land at 210, 170, 130, 90 and 50.
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x1, y1, 0));
        return down;
    }

    @Test
    public void bounceGridViewOverScrollsLessTheFurtherItIsPulled() {
        BounceGridView grid = new BounceGridView(activity);
        // A 50 px pull up from rest is expected to land at -20; the same pull from -20 only
        // reaches -30, a 10 px gain, so resistance grows with the overscroll already applied.
        grid.overScrollBy(0, -50, 0, 0, 0, 0, 0, 0, true);
        assertEquals(-20, grid.getScrollY());
        grid.overScrollBy(0, -50, 0, -20, 0, 0, 0, 0, true);
        assertEquals(-30, grid.getScrollY());
    }

    @Test
    public void bucketListViewIsCappedToHalfTheScreen() {
        BucketListView list = new BucketListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, java.util.Collections.nCopies(60, "album")));
        // The list is offered exactly 1000 by 2000, yet the asserts expect its measured size to
        // come from the display metrics instead: half the screen width less 50 and half the height
        // less 100.
        layout(list, 1000, 2000);
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        int h = activity.getResources().getDisplayMetrics().heightPixels;
        assertEquals(w / 2 - 50, list.getMeasuredWidth());
        assertEquals(h / 2 - 100, list.getMeasuredHeight());
    }

    @Test
    public void horizontalScrollViewExScrollsOnlyWhileInterceptIsEnabled() {
        HorizontalScrollViewEx scroll = new HorizontalScrollViewEx(activity);
        LinearLayout row = new LinearLayout(activity);
        for (int i = 0; i < 10; i++) {
            View cell = new View(activity);
            // Clickable cells would take the down themselves, so the scroll only moves if it
            // intercepts the drag. The row is 1000 px inside a 300 px viewport, leaving up to 700
            // px to scroll.
            cell.setClickable(true);
            row.addView(cell, new LinearLayout.LayoutParams(100, 100));
        }
        scroll.addView(row);
        layout(scroll, 300, 100);

        scroll.setInterceptEnabled(false);
        // A 200 px leftward drag with interception off must leave the offset at 0; with it on, the
        // same drag must move it past 100.
        drag(scroll, 250, 50, 50, 50);
        assertEquals(0, scroll.getScrollX());

        scroll.setInterceptEnabled(true);
        drag(scroll, 250, 50, 50, 50);
        assertTrue(scroll.getScrollX() > 100);
    }

    @Test
    public void extViewPagerNoScrollTurnsPagesBySwipeOnlyWhenScrollable() {
        ExtViewPagerNoScroll pager = new ExtViewPagerNoScroll(activity);
        pager.setAdapter(new PagerAdapter() {
            public int getCount() { return 3; }
            public boolean isViewFromObject(View view, Object o) { return view == o; }
            public Object instantiateItem(ViewGroup c, int position) {
                View page = new View(activity);
                // Only page 0 is clickable, so each swipe starts on a child that consumes the
                // down, and the pager has to intercept to turn the page.
                page.setClickable(position == 0);
                c.addView(page);
                return page;
            }
            public void destroyItem(ViewGroup c, int position, Object o) { c.removeView((View) o); }
        });
        activity.setContentView(pager, new FrameLayout.LayoutParams(300, 200));
        // Running the queued main-thread work lets the pager lay out and instantiate its pages
        // before the first drag.
        ShadowLooper.idleMainLooper();

        // Each swipe moves 260 of the pager's 300 px leftward. It turns from page 0 to page 1 only
        // after setScrollable(true), and after setScrollable(false) the page stays at 1.
        drag(pager, 280, 100, 20, 100);
        assertEquals(0, pager.getCurrentItem());
        pager.setScrollable(true);
        drag(pager, 280, 100, 20, 100);
        assertEquals(1, pager.getCurrentItem());
        pager.setScrollable(false);
        drag(pager, 280, 100, 20, 100);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void interceptRelativeConsumesTouchesOnlyInTheBandOfItsFirstChild() {
        InterceptRelative root = new InterceptRelative(activity, null);
        View panel = new View(activity);
        // The first child is 100 px high. The asserts expect onTouchEvent to consume a down 50 px
        // above the display's bottom edge but not one 150 px above it, and onInterceptTouchEvent
        // not to intercept a down at the top-left.
        root.addView(panel, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        activity.setContentView(root, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        ShadowLooper.idleMainLooper();
        int screenH = activity.getResources().getDisplayMetrics().heightPixels;
        long t = SystemClock.uptimeMillis();
        assertTrue(root.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, screenH - 50, 0)));
        assertFalse(root.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, screenH - 150, 0)));
        assertFalse(root.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0)));
    }
}
