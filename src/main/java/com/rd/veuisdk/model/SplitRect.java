package com.rd.veuisdk.model;

import android.graphics.Rect;

/**
 * 描述：没有位图
 */

public class SplitRect {
    /**
     * Mutable public fields. srcRect and baseRect are kept by reference, not copied.
     */
    public int thumbId;
    public Rect srcRect;
    public Rect baseRect;
    public boolean trimmedLeft = false;
    public boolean visible = false;

    public SplitRect(int thumbId, Rect srcRect, Rect baseRect, boolean trimmedLeft, boolean visible) {
        this.thumbId = thumbId;
        this.srcRect = srcRect;
        this.baseRect = baseRect;
        this.trimmedLeft = trimmedLeft;
        this.visible = visible;
    }
}
