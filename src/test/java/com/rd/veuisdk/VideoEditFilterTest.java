/*
 * Checks that filter choices on the edit screen reach the player. Two quick slots set filter ids 1
 * and 49 and ring the chosen slot. A cell in the Lemo group of the filter page sets id 17, both in
 * the player and in the static currentFilterId. A filter page built through its no-argument
 * constructor still fills its grid.
 */
package com.rd.veuisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridView;

import com.rd.veuisdk.new_.FilterFragment2;
import com.rd.veuisdk.ui.ExtCircleImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoEditFilterTest {
    @Test
    public void slotsAndGroupsSendTheirFilterToTheHost() {
        VideoEditActivity editor = KitMedia.editor(4000);
        editor.findViewById(R.id.sp_rl_filter3).performClick();
        assertEquals(1, editor.getPlayer().getFilter().getId());
        editor.findViewById(R.id.sp_rl_filter10).performClick();
        assertEquals(49, editor.getPlayer().getFilter().getId());
        assertTrue(((ExtCircleImageView) editor.findViewById(R.id.sp_iv_filter10)).isChecked());

        editor.findViewById(R.id.kit_edit_tab1).performClick();
        editor.findViewById(R.id.rbFliterLemo).performClick();
        // Runs posted work so the grid has its cells before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) editor.findViewById(R.id.gvFliter);
        assertEquals(8, grid.getAdapter().getCount());
        grid.getChildAt(3).findViewById(R.id.ivFliter).performClick();
        assertEquals(17, VideoEditActivity.currentFilterId);
        assertEquals(17, editor.getPlayer().getFilter().getId());
        // The checked state of the cell is read only after posted work has run again.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((ExtCircleImageView) grid.getChildAt(3).findViewById(R.id.ivFliter)).isChecked());

        // as the system makes the page again, through the constructor without arguments
        editor.getSupportFragmentManager().beginTransaction().replace(R.id.kit_edit_page, new FilterFragment2()).commitNow();
        grid = (GridView) editor.findViewById(R.id.gvFliter);
        // Made without arguments, the page shows 7 cells, not the 8 of the Lemo group opened
        // above.
        assertEquals(7, grid.getAdapter().getCount());
    }
}
