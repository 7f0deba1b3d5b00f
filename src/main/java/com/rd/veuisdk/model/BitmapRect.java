/*
 * Extends SplitRect with a bitmap to draw and a target rectangle, and lets the owner release that
 * bitmap through recycle.
 */
package com.rd.veuisdk.model;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class BitmapRect extends SplitRect {
    public Bitmap bitmap;
    /** Where the tile is drawn: the same Rect as baseRect. */
    public Rect destRect;

    public BitmapRect(int thumbId, Rect srcRect, Rect baseRect, boolean trimmedLeft, boolean visible) {
        super(thumbId, srcRect, baseRect, trimmedLeft, visible);
        destRect = baseRect;
    }

    /**
     * isRecycled is checked first, so repeated calls skip Bitmap.recycle; the field is nulled
     * either way.
     */
    public void recycle() {
        if (bitmap != null && !bitmap.isRecycled())
            bitmap.recycle();
        bitmap = null;
    }
}
