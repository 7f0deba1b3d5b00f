package com.rd.veuisdk.ui;

/**
 * Events of a ThumbNailLine's items (times in ms).
 */
public interface ThumbNailLineListener {
    /** An item was tapped. */
    void onItemSelected(boolean selected, int id);

    /** The line's thumbnails were loaded. */
    void onUpdate();

    /** An item was dragged to a new start; action is ACTION_MOVE_ITEM. */
    void onItemChanged(int action, int id, int start);
}
