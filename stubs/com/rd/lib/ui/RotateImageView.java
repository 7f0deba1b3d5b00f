package com.rd.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for the video kit's closed core (not served by any registry): an ImageView that turns
 * against the device's orientation so its image stays upright.
 */
public class RotateImageView extends ImageView implements Rotatable {
    public RotateImageView(Context context) {
        super(context);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOrientation(int orientation) {
        setRotation(-orientation);
    }

    /** true scales the image to fit the view; false shows it at its own size, shrunk only when larger. */
    public void setFitCenterSizeMode(boolean fit) {
        setScaleType(fit ? ScaleType.FIT_CENTER : ScaleType.CENTER_INSIDE);
    }
}
