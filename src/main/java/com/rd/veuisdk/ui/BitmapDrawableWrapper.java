package com.rd.veuisdk.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.rd.veuisdk.utils.SquareBitmapHelper;

/**
 * A bitmap drawable that turns through the levels 0..10000 as one full circle, so a still image
 * can serve as an indeterminate progress.
 */
public class BitmapDrawableWrapper extends BitmapDrawable {
    public BitmapDrawableWrapper(Bitmap bitmap, Resources res) {
        super(res, bitmap);
    }

    /** The drawable's own bitmap, or a drawing of it. */
    public static Bitmap getBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        return SquareBitmapHelper.drawableToBitmap(drawable);
    }

    @Override
    protected boolean onLevelChange(int level) {
        invalidateSelf();
        return true;
    }

    @Override
    public void draw(android.graphics.Canvas canvas) {
        android.graphics.Rect b = getBounds();
        int save = canvas.save();
        canvas.rotate(360f * getLevel() / 10000, b.exactCenterX(), b.exactCenterY());
        super.draw(canvas);
        canvas.restoreToCount(save);
    }
}
