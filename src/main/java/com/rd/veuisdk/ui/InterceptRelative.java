/*
 * A rotatable relative layout that never intercepts its children's touches. For touches that reach
 * it, it consumes only those in a band at the bottom of the screen as tall as the visible part of
 * its first child.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.rd.lib.ui.RotateRelativeLayout;
import com.rd.lib.utils.CoreUtils;

public class InterceptRelative extends RotateRelativeLayout {

    private Rect currentRect = new Rect();
    private View controlLayout;
    private int screenHeight;

    public InterceptRelative(Context context, AttributeSet attrs) {
        super(context, attrs);
        screenHeight = CoreUtils.getMetrics().heightPixels;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        super.onInterceptTouchEvent(ev);
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        controlLayout = getChildAt(0);
        if (controlLayout != null) {
            controlLayout.getLocalVisibleRect(currentRect);
        }
       // Compares the event's y, which is relative to this view, with the screen height minus that
       // visible height. With screen 1920 and visible height 400, touches with y above 1520 are
       // consumed. With no child, the rect from the previous event is used.
       return event.getY() > screenHeight - currentRect.height();
    }
}
