package com.rd.veuisdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The layer over the preview that holds a dragged item and the trash; PriviewLayout sends it every
 * touch while an item is dragged.
 */
public class DraggedTrashLayout extends FrameLayout {
    public DraggedTrashLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
