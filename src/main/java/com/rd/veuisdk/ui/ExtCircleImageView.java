/*
 * Draws the drawable as a circle through SquareBitmapHelper. A main_orange ring is drawn while the
 * view is checked, or while the progress is strictly between 0 and 100. A bitmap is made from the
 * drawable on each draw and recycled afterwards. Every setter invalidates, so changes are redrawn.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Checkable;

import com.rd.lib.ui.RotateImageView;
import com.rd.veuisdk.R;
import com.rd.veuisdk.utils.SquareBitmapHelper;

/**
 * A round image with a ring: the full ring while checked, and a ring growing with the progress
 * (1..99) while a download runs.
 */
public class ExtCircleImageView extends RotateImageView implements Checkable {
    /**
     * This is the ring width handed to drawCircleBitmap; the default is 3.
     */
    private int borderWidth = 3;
    private boolean checked;
    private int progress;
    private final int ringColor;

    public ExtCircleImageView(Context context) {
        this(context, null);
    }

    public ExtCircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringColor = getResources().getColor(R.color.main_orange);
    }

    public void setBorderWidth(int width) {
        borderWidth = width;
        invalidate();
    }

    /** 0..100; 0 and 100 show no progress ring. */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        Bitmap b = SquareBitmapHelper.drawableToBitmap(drawable);
        // With no bitmap, the view falls back to the plain image drawing.
        if (b == null) {
            super.onDraw(canvas);
            return;
        }
        // Example: a progress of 40 draws a ring at 40. A progress of 0 or 100 passes 100, and the
        // ring is then drawn only if the view is checked.
        boolean loading = progress > 0 && progress < 100;
        int w = getWidth();
        // The radius is half the shorter side, so the circle fits a view that is not square.
        SquareBitmapHelper.drawCircleBitmap(canvas, w, getHeight(), b, Math.min(w, getHeight()) / 2, borderWidth,
                ringColor, Color.TRANSPARENT, checked || loading, loading ? progress : 100);
        b.recycle();
    }
}
