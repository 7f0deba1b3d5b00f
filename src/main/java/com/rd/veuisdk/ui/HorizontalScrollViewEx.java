/*
 * A HorizontalScrollView whose interception of child touches can be turned off with
 * setInterceptEnabled.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class HorizontalScrollViewEx extends HorizontalScrollView {


    private boolean interceptEnabled = true;
    String tag = HorizontalScrollViewEx.class.getSimpleName();

    public HorizontalScrollViewEx(Context context) {
        super(context);
    }

    public HorizontalScrollViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalScrollViewEx(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When interception is off, returning false leaves every event with the child that
        // received it, so a drag over a child never turns into a scroll of this view.
        if (interceptEnabled) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }
    }


    public void setInterceptEnabled(boolean value) {
        interceptEnabled = value;
    }
}
