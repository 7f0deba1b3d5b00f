/*
 * Checks the kit's touch-driven controls under Robolectric. Each test sends hand-built
 * MotionEvents, clicks or direct method calls, logs each listener callback as a string in calls,
 * and compares the whole sequence with one expected list. Each test builds its control on the
 * activity's context. Most lay it out with ScrollingControlsTest.layout or attach it to the
 * activity and idle the main looper, because gesture timeouts, animations and repeats run as
 * looper work. The static touch helper defined here is also imported by TimelineControlsTest.
 */
package com.rd.veuisdk.ui;

import static com.rd.veuisdk.ui.ScrollingControlsTest.drag;
import static com.rd.veuisdk.ui.ScrollingControlsTest.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.rd.veuisdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The kit's controls that answer touches and drags with listener calls. */
@RunWith(RobolectricTestRunner.class)
public class TouchControlsTest {
    private Activity activity;
    /**
     * JUnit builds a new instance for each test, so the log always starts empty.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    static void touch(View v, int action, float x, float y) {
        // Each event gets its own time as its down time, unlike drag, which keeps one down time
        // for a whole gesture; the dispatch result is ignored.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    @Test
    public void captionDrawRectReportsDragScaleDeleteEffectAndTap() {
        CaptionDrawRect rect = new CaptionDrawRect(activity, null);
        rect.setPoints(Arrays.asList(new PointF(100, 100), new PointF(300, 100), new PointF(300, 300), new PointF(100, 300)));
        rect.setTransformListener(new CaptionDrawRect.TransformListener() {
            public void onScaleRotate(float scale, float angle) { calls.add(String.format("scale %.2f %d", scale, (int) angle)); }
            public void onDrag(PointF from, PointF to) { calls.add("drag " + from.x + "," + from.y + ">" + to.x + "," + to.y); }
        });
        rect.setEditListener(new CaptionDrawRect.EditListener() {
            public void onDelete() { calls.add("delete"); }
            public void onEffectChanged(int index) { calls.add("effect " + index); }
        });
        rect.setTouchListener(new CaptionDrawRect.TouchListener() {
            public void onTap(float x, float y) { calls.add("tap " + x); }
        });
        rect.loadBitmaps();
        rect.setActive(true);
        layout(rect, 400, 400);
        rect.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888)));

        // Traced against the expected log: dragging from the centre gives one onDrag from 200,200
        // to 210,220. Pulling the 300,300 corner out to 410,410 gives scale 0.91 at angle 0. A tap
        // on the 100,300 corner deletes, and a tap on the 300,100 corner switches to effect 2.
        touch(rect, MotionEvent.ACTION_DOWN, 200, 200);
        touch(rect, MotionEvent.ACTION_MOVE, 210, 220);
        touch(rect, MotionEvent.ACTION_UP, 210, 220);
        touch(rect, MotionEvent.ACTION_DOWN, 310, 310);
        touch(rect, MotionEvent.ACTION_MOVE, 410, 410);
        touch(rect, MotionEvent.ACTION_UP, 410, 410);
        touch(rect, MotionEvent.ACTION_DOWN, 100, 300);
        touch(rect, MotionEvent.ACTION_UP, 100, 300);
        touch(rect, MotionEvent.ACTION_DOWN, 300, 100);
        touch(rect, MotionEvent.ACTION_UP, 300, 100);
        // Once inactive, a tap at 50,60, outside the square, reaches onTap with its x.
        rect.setActive(false);
        touch(rect, MotionEvent.ACTION_DOWN, 50, 60);
        touch(rect, MotionEvent.ACTION_UP, 50, 60);
        assertEquals("[drag 200.0,200.0>210.0,220.0, scale 0.91 0, delete, effect 2, tap 50.0]", calls.toString());
    }

    @Test
    public void dragItemScrollViewSnapsTheSelectorToTheItemUnderTheFinger() {
        // The item labels come from a platform string array through the sArrays attribute, so no
        // app array is needed.
        DragItemScrollView row = new DragItemScrollView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.sArrays, "@android:array/emailAddressTypes").build());
        row.setOnSelectListener(new DragItemScrollView.OnSelectListener() {
            public void onSelect(boolean canChange, int index) { calls.add("select " + index); }
        });
        layout(row, 400, 100);
        // four 36 px items 4 px apart, centred: 122..158, 162..198, 202..238, 242..278; item 1 selected
        drag(row, 180, 50, 260, 50);
        // The preceding drag from 180 (item 1) to 260 (item 3) selects 3; this tap at 140 lies in
        // item 0 and selects 0.
        touch(row, MotionEvent.ACTION_DOWN, 140, 50);
        touch(row, MotionEvent.ACTION_UP, 140, 50);
        assertEquals("[select 3, select 0]", calls.toString());
        // This draw after the selections has no pixel checks; an exception while drawing would
        // fail the test.
        row.draw(new Canvas(Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void glTouchViewCompletesAWideSlideAndShowsTheFocusMarkerOnATap() {
        GlTouchView gl = new GlTouchView(activity, null);
        gl.setSlideListener(new GlTouchView.SlideListener() {
            public void onSlideStart(boolean right, double p) { calls.add("start " + right); }
            public void onSlideMove(boolean right, double p) { if (p == 1.0) calls.add("move 1.0"); }
            public void onSlideFinished() { calls.add("finished"); }
            public void onFlingLeft() { }
            public void onFlingRight() { }
            public void onAnimationChanged(boolean right, double p) { }
            public void onSlideClosed() { calls.add("closed"); }
            public void onDoubleTap(MotionEvent e) { calls.add("double"); }
            public void onSingleTap(MotionEvent e) { calls.add("tap"); }
        });
        activity.setContentView(gl, new FrameLayout.LayoutParams(300, 400));
        ShadowLooper.idleMainLooper();
        // Event times start 2000 ms in the past, so the 1300 ms gesture ends before the current
        // clock. The finger moves right from 10 to 250, 20 px every 100 ms, covering 240 of the
        // view's 300 px.
        long t = SystemClock.uptimeMillis() - 2000;
        gl.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
        for (int i = 1; i <= 12; i++) {
            gl.onTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 10 + i * 20, 200, 0));
        }
        gl.onTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, 250, 200, 0));
        // Idling 400 ms lets the slide run out. The log must show it start rightward, reach
        // progress 1.0 and finish, with no closed call.
        ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals("[start true, move 1.0, finished]", calls.toString());

        calls.clear();
        t = SystemClock.uptimeMillis();
        // A 50 ms press at the centre; the tap only appears in the log after the looper is idled.
        gl.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 200, 0));
        gl.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 150, 200, 0));
        ShadowLooper.idleMainLooper();
        assertEquals("[tap]", calls.toString());
        View marker = gl.getChildAt(0);
        assertTrue(marker instanceof FocuView);
        assertEquals(View.VISIBLE, marker.getVisibility());
        // The marker is the view's first child and must be centred on the tap's x to within 1 px;
        // it must hide after 900 ms of looper time.
        assertEquals(150, marker.getLeft() + marker.getWidth() / 2, 1);
        ShadowLooper.idleMainLooper(900, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, marker.getVisibility());

        // a double tap is heard once; a touch while a slide completes lets it finish
        calls.clear();
        t = SystemClock.uptimeMillis();
        for (int i = 0; i < 4; i++) {
            // i / 2 * 100 gives down times t, t, t+100, t+100 and i * 50 gives event times 50 ms
            // apart, so there are two taps: downs at t and t+100, each released 50 ms later. The
            // log must read one tap and then one double.
            gl.onTouchEvent(MotionEvent.obtain(t + i / 2 * 100, t + i * 50, i % 2 == 0 ? MotionEvent.ACTION_DOWN
                    : MotionEvent.ACTION_UP, 150, 200, 0));
        }
        ShadowLooper.idleMainLooper();
        assertEquals("[tap, double]", calls.toString());
        calls.clear();
        t = SystemClock.uptimeMillis() - 2000;
        gl.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
        for (int i = 1; i <= 12; i++) {
            gl.onTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 10 + i * 20, 200, 0));
        }
        gl.onTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, 250, 200, 0));
        // A new down 100 ms after the slide's up must not stop the slide: the log must still end
        // with finished and hold no closed call.
        gl.onTouchEvent(MotionEvent.obtain(t + 1400, t + 1400, MotionEvent.ACTION_DOWN, 150, 200, 0));
        ShadowLooper.idleMainLooper();
        assertEquals("[start true, move 1.0, finished]", calls.toString());
    }

    @Test
    public void speedScrollViewSnapsTheDraggedChipToACellAndReportsItsSpeed() {
        FrameLayout parent = new FrameLayout(activity);
        SpeedScrollView chip = new SpeedScrollView(activity, null);
        parent.addView(chip, new FrameLayout.LayoutParams(60, 60));
        activity.setContentView(parent);
        ShadowLooper.idleMainLooper();
        Rect[] cells = new Rect[5];
        for (int i = 0; i < 5; i++) {
            // Five adjacent 60 px cells span x 0 to 300 and are labelled 0.25x to 4x below.
            cells[i] = new Rect(i * 60, 0, i * 60 + 60, 60);
        }
        chip.setSpeedChangeListener(new SpeedScrollView.SpeedChangeListener() {
            public void onSpeedChanged(boolean animate, float speed) { calls.add(animate + " " + speed); }
        });
        // The last argument is a snap margin of 10. The log's first entry, false 0.25, is the
        // unanimated speed of cell 0, where the chip starts.
        chip.setCells(cells, new String[]{"0.25x", "0.5x", "1x", "2x", "4x"}, new Rect(0, 0, 300, 60), 10);
        assertEquals(0, chip.getLeft());
        // A 120 px drag to the right puts the chip's left at 120, the start of cell 2, so it
        // settles there and reports 1.0 with animation.
        touch(chip, MotionEvent.ACTION_DOWN, 30, 30);
        touch(chip, MotionEvent.ACTION_MOVE, 150, 30);
        touch(chip, MotionEvent.ACTION_UP, 150, 30);
        assertEquals(120, chip.getLeft());
        assertEquals("[false 0.25, true 1.0]", calls.toString());
        // with no snap margin a chip exactly on a cell takes it
        chip.setCells(cells, new String[]{"0.25x", "0.5x", "1x", "2x", "4x"}, new Rect(0, 0, 300, 60), 0);
        // Setting the cells again logs false 1.0 for the chip's current cell. This 60 px drag
        // lands its left exactly on 180, the start of cell 3, which it takes with a margin of 0
        // and reports as 2.0.
        touch(chip, MotionEvent.ACTION_DOWN, 30, 30);
        touch(chip, MotionEvent.ACTION_MOVE, 90, 30);
        touch(chip, MotionEvent.ACTION_UP, 90, 30);
        assertEquals(180, chip.getLeft());
        assertEquals("[false 0.25, true 1.0, false 1.0, true 2.0]", calls.toString());
        chip.draw(new Canvas(Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void zoomControlReportsSteppedAndContinuousZoom() {
        // The empty braces make an anonymous subclass of ZoomControl; the test assigns zoomOutView
        // itself.
        ZoomControl zoom = new ZoomControl(activity, null) { };
        zoom.zoomOutView = new ImageView(activity);
        zoom.setZoomListener(new ZoomControl.ZoomListener() {
            public void onZoomChanged(int z) { calls.add("zoom " + z); }
            public void onContinuousZoom(int action) { calls.add("continuous " + action); }
        });
        // With a maximum of 30, a share of 0.5 gives a stepped zoom of 15. In continuous mode,
        // setting 0.2 logs continuous 1 instead of a level, and stopZoom logs continuous 2.
        zoom.setMaxZoom(30);
        zoom.setZoomPercent(0.5);
        zoom.setContinuous(true);
        zoom.setZoomPercent(0.2);
        zoom.stopZoom();
        assertEquals("[zoom 15, continuous 1, continuous 2]", calls.toString());
    }

    @Test
    public void zoomControlStepsOneLevelAtEachRepeatWhileHeld() {
        ZoomControl zoom = new ZoomControl(activity, null) { };
        zoom.setZoomListener(new ZoomControl.ZoomListener() {
            public void onZoomChanged(int z) { calls.add("zoom " + z); }
            public void onContinuousZoom(int action) { }
        });
        zoom.setMaxZoom(10);
        // One direct run steps to zoom 1. The test expects 250 ms of looper time to run exactly
        // two more repeats, reaching 3.
        zoom.autoRepeatRunnable.run();
        ShadowLooper.idleMainLooper(250, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals("[zoom 1, zoom 2, zoom 3]", calls.toString());
    }

    @Test
    public void squareViewInARadioGroupIsCheckedByATap() {
        RadioGroup group = new RadioGroup(activity);
        SquareView first = new SquareView(activity, null);
        SquareView second = new SquareView(activity, null);
        group.addView(first, new RadioGroup.LayoutParams(60, 60));
        group.addView(second, new RadioGroup.LayoutParams(60, 60));
        activity.setContentView(group);
        ShadowLooper.idleMainLooper();
        // The looper was idled first so the group has laid out its children. A tap on the second
        // square must check it and make the group report its id as the checked one.
        touch(second, MotionEvent.ACTION_DOWN, 30, 30);
        touch(second, MotionEvent.ACTION_UP, 30, 30);
        ShadowLooper.idleMainLooper();
        assertTrue(second.isChecked());
        assertEquals(second.getId(), group.getCheckedRadioButtonId());
    }

    @Test
    public void sizePickerMapsAPositionToASizeAndBack() {
        SizePicker picker = new SizePicker(activity);
        // The total width is expected to be 5819 px, and the picker is laid out at that width.
        // getSelectionAt returns a pair: element 1 is the size, 18 at x 614, and element 0 is the
        // value. findCellCenter maps that value back to within 6 px of 614, and toValue(10) gives
        // 1.0.
        assertEquals(5819, picker.computeTotalWidth());
        layout(picker, 5819, 200);
        double[] sel = picker.getSelectionAt(614);
        assertEquals(18.0, sel[1], 0.001);
        assertEquals(1 + 1.5 * 200 / 1901, sel[0], 0.0001);
        assertEquals(614, picker.findCellCenter((float) sel[0]), 6);
        assertEquals(1.0f, picker.toValue(10), 0.0001f);
    }

    @Test
    public void autoViewPlacesItsArrowAtTheGivenShareOfTheText() {
        AutoView hint = new AutoView(activity, null);
        hint.setData(false, 100, R.string.drag_for_split, true, 0.5);
        activity.setContentView(hint);
        ShadowLooper.idleMainLooper();
        // measure() returns the hint's width and height. The height is the text view's height plus
        // 45, and with a share of 0.5 the arrow's left margin is half the width less 22.
        int[] size = hint.measure();
        View arrow = hint.getChildAt(1);
        assertEquals(hint.getTextView(), hint.getChildAt(0));
        assertEquals(hint.getTextView().getHeight() + 45, size[1]);
        assertEquals(size[0] / 2 - 22, ((ViewGroup.MarginLayoutParams) arrow.getLayoutParams()).leftMargin);
    }

    @Test
    public void priviewLayoutSendsEveryTouchToTheTrashLayerInDragMode() {
        PriviewLayout root = new PriviewLayout(activity);
        View preview = new View(activity);
        preview.setClickable(true);
        DraggedTrashLayout trash = new DraggedTrashLayout(activity, null) {
            // Logs each touch the trash layer receives and consumes it, so the test can see where
            // drag-mode touches go.
            @Override public boolean dispatchTouchEvent(MotionEvent ev) { calls.add("trash"); return true; }
        };
        root.addView(preview);
        root.addView(trash, new FrameLayout.LayoutParams(10, 10));
        layout(root, 200, 200);
        // Outside drag mode, a down at 100,100 presses the preview and never reaches the 10 px
        // trash layer. In drag mode the same down goes to the trash, even though it lies outside
        // the trash's bounds.
        touch(root, MotionEvent.ACTION_DOWN, 100, 100);
        assertTrue(preview.isPressed());
        assertTrue(calls.isEmpty());
        root.setDragMode(true);
        touch(root, MotionEvent.ACTION_DOWN, 100, 100);
        assertEquals("[trash]", calls.toString());
    }
    @Test
    public void horizontalListViewsSelectTappedItemsAndReportThePreviousOne() {
        HorizontalListViewMV mv = new HorizontalListViewMV(activity, null);
        LinearLayout box = new LinearLayout(activity);
        // Each list needs a child container with id llfiltersContainer; here it is added before
        // the test calls onFinishInflate itself.
        box.setId(R.id.llfiltersContainer);
        mv.addView(box);
        mv.onFinishInflate();
        for (int i = 0; i < 3; i++) {
            mv.addItem(i, R.drawable.media_item_selected_bg, "f" + i);
        }
        mv.setListener(new HorizontalListViewMV.FilterSelectListener() {
            public void onItemSelected(View v, int pos, boolean byUser) { calls.add("mv " + pos + " " + byUser); }
            public boolean onItemUnselect(View v, int old) { calls.add("mv unselect " + old); return false; }
        });
        layout(mv, 300, 100);
        // selectItem(1) logs an unselect of -1, since nothing was chosen yet, then a selection
        // with byUser false. Clicking item 2 unselects 1, selects 2 with byUser true and unchecks
        // item 1's image.
        mv.selectItem(1);
        box.getChildAt(2).performClick();
        assertFalse(((ExtCircleImageView) box.getChildAt(1).findViewById(R.id.ivItemImage)).isChecked());

        HorizontalListViewCamera camera = new HorizontalListViewCamera(activity, null);
        LinearLayout strip = new LinearLayout(activity);
        strip.setId(R.id.llfiltersContainer);
        camera.addView(strip);
        camera.onFinishInflate();
        camera.setItem(7, R.drawable.media_item_selected_bg, "a");
        camera.setItem(8, R.drawable.media_item_selected_bg, "b");
        camera.setItemSelectListener(new HorizontalListViewCamera.ItemSelectListener() {
            public boolean onItemPreselect(View v, int id) { calls.add("camera unselect " + id); return false; }
            public void onItemSelected(View v, int id, boolean byUser) { calls.add("camera " + id); }
        });
        // Clicking the second camera item reports its id 8, not its position 1, after a preselect
        // of -1.
        strip.getChildAt(1).performClick();

        HorizontalListViewFuSticker stickers = new HorizontalListViewFuSticker(activity, null);
        LinearLayout row = new LinearLayout(activity);
        row.setId(R.id.llfiltersContainer);
        stickers.addView(row);
        stickers.onFinishInflate();
        stickers.addItem(0, R.drawable.media_item_selected_bg);
        stickers.setListener(new HorizontalListViewFuSticker.StickerSelectListener() {
            public void onItemSelected(View v, int pos, boolean byUser) { calls.add("sticker " + pos); }
            public boolean onItemUnselect(View v, int old) { calls.add("sticker unselect " + old); return false; }
        });
        row.getChildAt(0).performClick();
        // Progress 60 shows the item's download bar, and marking the item downloaded hides its
        // download layout.
        stickers.setItemProgress(0, 60);
        View bar = row.getChildAt(0).findViewById(R.id.down_pbar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        stickers.setItemDownloaded(0, true);
        assertEquals(View.GONE, row.getChildAt(0).findViewById(R.id.down_item_layout).getVisibility());

        assertEquals("[mv unselect -1, mv 1 false, mv unselect 1, mv 2 true, camera unselect -1, camera 8,"
                + " sticker unselect -1, sticker 0]", calls.toString());
    }
}
