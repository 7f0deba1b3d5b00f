/*
 * Checks ScenePreviewAdapter inside a DraggableAddGridView. Cells show each scene's duration and a
 * thumbnail made off the main thread. Removing a selected scene renumbers the rest, and a long
 * press and drag swaps two scenes. A second test uses reflection on private fields to check two
 * things: a thumbnail arriving late for a cell's earlier position doesn't replace the one it now
 * shows, and cells still bind after clearCache.
 */
package com.rd.veuisdk.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.Scene;
import com.rd.veuisdk.KitMedia;
import com.rd.veuisdk.R;
import com.rd.veuisdk.ui.DraggableAddGridView;
import com.rd.veuisdk.ui.ExtListItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ScenePreviewAdapterTest {
    /**
     * Kept as a field so the helpers text, thumb and touch can reach the cells.
     */
    private DraggableAddGridView grid;

    @Test
    public void showsScenesRemovesOneAndReordersByDrag() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final ArrayList<Scene> scenes = new ArrayList<>();
        // Clip lengths of 3, 5 and 7.5 s give each cell a different duration text to check.
        for (int ms : new int[]{3000, 5000, 7500}) {
            scenes.add(new Scene().addMedia(new MediaObject(KitMedia.video("scene" + ms + ".mp4", ms))));
        }
        final ScenePreviewAdapter adapter = new ScenePreviewAdapter(activity, activity.getLayoutInflater());
        adapter.items.addAll(scenes);
        grid = new DraggableAddGridView(activity, null);
        grid.setItemSize(R.dimen.video_list_grid_item_width, R.dimen.video_list_grid_item_height);
        // The grid gets a copy of the scene list, and onRemove below removes from the adapter's
        // items and from that list together, so both stay in step.
        grid.setScenes(new ArrayList<>(scenes));
        adapter.setOnItemActionListener(new ScenePreviewAdapter.OnItemActionListener() {
            @Override
            public void onRemove(int position) {
                adapter.items.remove(position);
                scenes.remove(position);
                grid.setScenes(new ArrayList<>(scenes));
                adapter.notifyDataSetChanged();
            }

            @Override
            public boolean isText(int position) {
                return false;
            }
        });
        grid.setAddItemListener(new DraggableAddGridView.AddItemListener() {
            public void onItemSelected(int position) { }
            public void onScenesChanged(ArrayList<Scene> list, int position) { }
            public void onExtraItemClicked(int type) { }
        });
        grid.setAdapter(adapter);
        activity.setContentView(grid);
        idle(600);
        // 5000 ms at position 1 reads as minutes, seconds and tenths.
        assertEquals("00:05.0", text(1, R.id.tvDuration));
        // Thumbnails are made off the main thread, so this waits up to 2 s, running posted work
        // each round.
        for (int i = 0; i < 100 && thumb(2).getBitmap() == null; i++) {
            Thread.sleep(20);
            idle(0);
        }
        assertNotNull(thumb(2).getBitmap());

        adapter.setSelected(1);
        idle(0);
        // The remove button is pressed on the selected cell; removing the 5 s scene moves the 7.5
        // s one to position 1, where it is numbered from 1 as 2.
        grid.getChildAt(1).findViewById(R.id.rlRemove).performClick();
        idle(100);
        assertEquals(2, adapter.getCount());
        assertEquals("00:07.5", text(1, R.id.tvDuration));
        assertEquals("2", text(1, R.id.tvItemNum1));

        Scene first = adapter.getScene(0), second = adapter.getScene(1);
        int y = grid.getChildAt(0).getHeight() / 2;
        // x 40 lies in the first cell; holding 700 ms passes the default 500 ms long-press timeout
        // before the two moves carry the press 160 px to the right.
        touch(MotionEvent.ACTION_DOWN, 40, y);
        idle(700);
        touch(MotionEvent.ACTION_MOVE, 120, y);
        touch(MotionEvent.ACTION_MOVE, 200, y);
        touch(MotionEvent.ACTION_UP, 200, y);
        idle(300);
        // assertSame checks that the same Scene objects changed places, not equal copies.
        assertSame(second, adapter.getScene(0));
        assertSame(first, adapter.getScene(1));
    }

    @Test
    public void aLateThumbnailStaysOffAReusedCellAndCellsBindAfterClearCache() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScenePreviewAdapter adapter = new ScenePreviewAdapter(activity, activity.getLayoutInflater());
        adapter.items.add(new Scene().addMedia(new MediaObject(KitMedia.video("late0.mp4", 2000))));
        adapter.items.add(new Scene().addMedia(new MediaObject(KitMedia.video("late1.mp4", 3000))));
        // A null parent is enough for the adapter here; the cell is not added to any view.
        View first = adapter.getView(1, null, null);
        for (int i = 0; i < 100 && bitmapOf(first) == null; i++) {
            Thread.sleep(20);
            idle(0);
        }
        Bitmap second = bitmapOf(first);
        assertNotNull(second);
        View reused = adapter.getView(0, null, null); // position 0 renders on the pool
        adapter.getView(1, reused, null); // the cell now shows position 1, from the cache
        Field cache = ScenePreviewAdapter.class.getDeclaredField("bitmapCache");
        cache.setAccessible(true);
        // A cache size of 2 means position 0's render has finished too, so by the next idle its
        // result has had its chance to reach the reused cell, which must still hold position 1's
        // bitmap.
        for (int i = 0; i < 100 && ((Map<?, ?>) cache.get(adapter)).size() < 2; i++) {
            Thread.sleep(20);
        }
        idle(0);
        assertSame(second, bitmapOf(reused));

        // After clearCache, binding a cell again must not fail; the test makes no assertion after
        // it.
        adapter.clearCache();
        adapter.getView(0, reused, null);
    }

    private static Bitmap bitmapOf(View cell) throws Exception {
        // Reads ExtListItemView's private bitmap field, since the test compares exact Bitmap
        // instances.
        Field f = ExtListItemView.class.getDeclaredField("bitmap");
        f.setAccessible(true);
        return (Bitmap) f.get(cell.findViewById(R.id.ivItemExt));
    }

    private String text(int child, int id) {
        return ((TextView) grid.getChildAt(child).findViewById(id)).getText().toString();
    }

    private ExtListItemView thumb(int child) {
        return (ExtListItemView) grid.getChildAt(child).findViewById(R.id.ivItemExt);
    }

    private void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
