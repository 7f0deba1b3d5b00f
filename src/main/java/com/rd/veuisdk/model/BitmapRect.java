package com.rd.veuisdk.model;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class BitmapRect extends SplitRect {
    public Bitmap bitmap;

    public BitmapRect(int index, Rect rect, Rect baseRect, boolean selected, boolean visible) {
        super(index, rect, baseRect, selected, visible);
    }

    public void releaseBitmap() {
        // Can be called more than once: a null or recycled bitmap is skipped, and the field is
        // cleared either way.
        if (bitmap != null && !bitmap.isRecycled())
            bitmap.recycle();
        bitmap = null;
    }
}
