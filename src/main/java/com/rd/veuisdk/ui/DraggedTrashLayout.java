package com.rd.veuisdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The layer over the preview that holds a dragged item and the trash; PriviewLayout sends it every
 * touch while an item is dragged.
 */
public class DraggedTrashLayout extends FrameLayout {
    public DraggedTrashLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The drag began on another view, so no down comes first: each event goes to the dragged view. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View child = getChildAt(0);
        return child != null && child.dispatchTouchEvent(ev);
    }
}
