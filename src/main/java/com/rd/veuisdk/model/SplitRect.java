package com.rd.veuisdk.model;

import android.graphics.Rect;

/**
 * 描述：没有位图
 */

public class SplitRect {
    /**
     * Mutable public fields. rect and baseRect are kept by reference, not copied.
     */
    public int index;
    public Rect rect;
    public Rect baseRect;
    public boolean selected = false;
    public boolean visible = false;

    public SplitRect(int index, Rect rect, Rect baseRect, boolean selected, boolean visible) {
        this.index = index;
        this.rect = rect;
        this.baseRect = baseRect;
        this.selected = selected;
        this.visible = visible;
    }
}
