package com.rd.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** Stand-in for the video kit's closed core (not served by any registry): a RelativeLayout that turns against the device's orientation. */
public class RotateRelativeLayout extends RelativeLayout implements Rotatable {
    public RotateRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOrientation(int orientation) {
        setRotation(-orientation);
    }
}
