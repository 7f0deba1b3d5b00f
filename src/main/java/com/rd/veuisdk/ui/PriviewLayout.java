/*
 * A frame layout that, in drag mode, sends every touch straight to its second child when that
 * child is a DraggedTrashLayout, bypassing normal dispatch to the other children.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class PriviewLayout extends FrameLayout {

    private boolean dispatchToTrash = false;

    public PriviewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PriviewLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PriviewLayout(Context context) {
        this(context, null);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (dispatchToTrash) {

            // Only index 1 is checked. If that child is missing or of another type, events take
            // the normal path even in drag mode.
            View view = getChildAt(1);
            if (view instanceof DraggedTrashLayout) {
                return view.dispatchTouchEvent(ev);
            }
        }
        return super.dispatchTouchEvent(ev);
    }


    public void setDragMode(boolean dragMode) {
        this.dispatchToTrash = dragMode;
    }
}
