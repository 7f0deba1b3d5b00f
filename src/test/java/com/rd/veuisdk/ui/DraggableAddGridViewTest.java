/*
 * Drives DraggableAddGridView, the scene strip, with a text adapter and a scene list the test
 * owns. It dispatches touches and reads back both the listener calls and the laid-out cells. The
 * adapter and listeners log to calls. The adapter's onItemMoved and the extra-cell listener change
 * items and scenes, and notifying observers makes the grid rebuild, so each rebuild can be checked
 * against a cells() string. setUp, including its 600 ms idle, runs before any touch.
 */
package com.rd.veuisdk.ui;

import static com.rd.veuisdk.ui.TouchControlsTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.Scene;
import com.rd.vecore.models.Transition;
import com.rd.veuisdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The scene strip: 100 px items, 20 px transition cells between them, the extra and sort cells after the last. */
@RunWith(RobolectricTestRunner.class)
public class DraggableAddGridViewTest {
    /**
     * Every callback in the order it ran, compared whole by the drag and tap tests.
     */
    private final List<String> calls = new ArrayList<>();
    private final ArrayList<String> items = new ArrayList<>(Arrays.asList("a", "b", "c"));
    /**
     * One scene per item, given to the grid through setScenes; the scenes callback prints their
     * transition titles in list order.
     */
    private final ArrayList<Scene> scenes = new ArrayList<>();
    /**
     * The grid registers through the adapter here; notifyChanged makes it rebuild its cells from
     * items and scenes.
     */
    private final DataSetObservable observers = new DataSetObservable();
    private DraggableAddGridView grid;

    /** Binds a text per item; like the kit's adapter it moves its data and notifies on a drop. */
    private final DraggableGridView.DragAdapter adapter = new DraggableGridView.DragAdapter() {
        public View getView(int position, View convertView, ViewGroup parent) {
            // A reused view is this same TextView, which findViewById(7) returns since it carries
            // id 7; cells() finds item texts by that id.
            TextView t = convertView == null ? new TextView(parent.getContext()) : (TextView) convertView.findViewById(7);
            t.setId(7);
            t.setText(items.get(position));
            return t;
        }
        public int getItemCount() { return items.size(); }
        // Remove then insert, so 2>0 turns a, b, c into c, a, b.
        public void onItemMoved(int from, int to) { calls.add("moved " + from + ">" + to); items.add(to, items.remove(from)); }
        public void onItemDropped(int position) { calls.add("dropped " + position); observers.notifyChanged(); }
        public void registerDataSetObserver(DataSetObserver o) { observers.registerObserver(o); }
        public void unregisterDataSetObserver(DataSetObserver o) { observers.unregisterObserver(o); }
    };

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (String s : items) {
            scenes.add(scene(s));
        }
        grid = new DraggableAddGridView(activity, null);
        grid.setItemSize(R.dimen.video_list_grid_item_width, R.dimen.video_list_grid_item_height);
        grid.setScenes(scenes);
        grid.setAdapter(adapter);
        grid.setDragListener(new DraggableGridView.OnDragListener() {
            // Logs whether the view passed is the grid's own child at that position.
            public void onDragStarted(int position, View view) { calls.add("started " + position + (view == grid.getChildAt(position))); }
            public void onDragFinished() { calls.add("finished"); }
        });
        grid.setAddItemListener(new DraggableAddGridView.AddItemListener() {
            public void onItemSelected(int position) { calls.add("selected " + position); }
            // titles() reads the test's own list, so the expected "TcTaTb" shows the grid reorders
            // that same list.
            public void onScenesChanged(ArrayList<Scene> list, int position) { calls.add("scenes " + titles() + " " + position); }
            public void onExtraItemClicked(int type) {
                calls.add("extra " + type);
                items.add("d");
                scenes.add(scene("d"));
                observers.notifyChanged();
            }
        });
        activity.setContentView(grid);
        // 600 ms of looper time lets layout and delayed work finish before the first check.
        idle(600);
    }

    private Scene scene(String name) {
        MediaObject m = new MediaObject(name + ".jpg");
        // Each scene's transition is named T plus the item's name, so titles and transition cells
        // show which scene they came from.
        m.setTimeRange(0, 2);
        Scene s = new Scene().addMedia(m);
        s.setTransition(new Transition("T" + name));
        return s;
    }

    private String titles() {
        StringBuilder b = new StringBuilder();
        for (Scene s : scenes) {
            b.append(s.getTransition().getTitle());
        }
        return b.toString();
    }

    private static void idle(long ms) {
        // Advances the looper clock, running delayed tasks such as the long-press check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Child i's text for items, or the shown texts of a holder's cell. */
    private String cells() {
        StringBuilder b = new StringBuilder();
        // Items print as text@left; holder cells print [sort], [extra] or the transition title,
        // with ! when a holder has more than one child. Three items give
        // a@0b@120c@240[Ta][Tb][extra][sort]: items 120 px apart, one transition fewer than items.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View c = grid.getChildAt(i);
            if (c instanceof DraggableAddGridView.AddItemHolder) {
                View v = ((DraggableAddGridView.AddItemHolder) c).getItemView();
                TextView title = v.findViewById(R.id.tvTransitionTitle);
                b.append(v.findViewById(R.id.ivExtraItem).getVisibility() == View.VISIBLE
                        ? (v.findViewById(R.id.tvItemSort).getVisibility() == View.VISIBLE ? "[sort]" : "[extra]")
                        : "[" + title.getText() + "]").append(((ViewGroup) c).getChildCount() == 1 ? "" : "!");
            } else {
                b.append(((TextView) c.findViewById(7)).getText()).append('@').append(c.getLeft());
            }
        }
        return b.toString();
    }

    /**
     * Native graphics give real pixels; points inside items 0 and 1 stay clear, so the transition
     * cell does not paint over them, while some pixel in the gap has a red channel above 0xC0 from
     * the title.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void transitionCellsFitTheGapAndShowTheirTitle() {
        Bitmap b = Bitmap.createBitmap(grid.getWidth(), grid.getHeight(), Bitmap.Config.ARGB_8888);
        grid.draw(new Canvas(b));
        // item 0 spans x 5..105 and item 1 starts at 125
        assertEquals(0, b.getPixel(100, 10));
        assertEquals(0, b.getPixel(127, 40));
        boolean title = false;
        for (int y = 0; y < 105; y++) {
            for (int x = 105; x < 125; x++) {
                title |= Color.red(b.getPixel(x, y)) > 0xC0;
            }
        }
        assertTrue(title);
    }

    @Test
    public void longPressedItemDraggedToTheFrontMovesItemScenesAndCells() {
        assertEquals("a@0b@120c@240[Ta][Tb][extra][sort]", cells());
        // x 280 lies in c, which spans 240 to 340; the press is held past the long-press timeout
        // so the drag starts on c.
        touch(grid, MotionEvent.ACTION_DOWN, 280, 50);
        idle(ViewConfiguration.getLongPressTimeout() + 50);
        // The log must run start, move, scene reorder, drop, in that order.
        touch(grid, MotionEvent.ACTION_MOVE, 10, 50);
        touch(grid, MotionEvent.ACTION_MOVE, 10, 50);
        touch(grid, MotionEvent.ACTION_UP, 10, 50);
        idle(100);
        assertEquals(Arrays.asList("started 2true", "moved 2>0", "scenes TcTaTb 0", "dropped 0"), calls);
        // c keeps its transition Tc, now in the first gap; Tb no longer shows since b is last.
        assertEquals("c@0a@120b@240[Tc][Ta][extra][sort]", cells());
    }

    @Test
    public void gapTapSelectsAndExtraCellAddsAnItemToTheRebuiltStrip() {
        // A notify before any touch checks that a rebuild keeps the same cells.
        observers.notifyChanged();
        idle(100);
        assertEquals("a@0b@120c@240[Ta][Tb][extra][sort]", cells());
        // x 110 is in the gap after a, selecting transition 0; x 380 lies past c and its gap, on
        // the extra cell, whose click is logged with type 1.
        touch(grid, MotionEvent.ACTION_DOWN, 110, 50);
        touch(grid, MotionEvent.ACTION_UP, 110, 50);
        touch(grid, MotionEvent.ACTION_DOWN, 380, 50);
        touch(grid, MotionEvent.ACTION_UP, 380, 50);
        idle(100);
        assertEquals(Arrays.asList("selected 0", "extra 1"), calls);
        // The listener added d and notified, so d sits at 360 and c now has a transition cell, Tc.
        assertEquals("a@0b@120c@240d@360[Ta][Tb][Tc][extra][sort]", cells());
        // Removing b and c from both lists and notifying must drop their cells, leaving one
        // transition between a and d.
        items.subList(1, 3).clear();
        scenes.subList(1, 3).clear();
        observers.notifyChanged();
        idle(100);
        assertEquals("a@0d@120[Ta][extra][sort]", cells());
    }
}
