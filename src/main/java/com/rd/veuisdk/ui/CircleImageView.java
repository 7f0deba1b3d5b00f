/*
 * An image view that converts its drawable into a temporary bitmap and hands it to
 * SquareBitmapHelper.drawCircleBitmap. Alongside it go the view size, a radius of half the width,
 * the border width, the fill and border colours and the checked state. It implements Checkable so
 * that changing the checked flag redraws with the new state.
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
import com.rd.veuisdk.utils.SquareBitmapHelper;

/**
 * 画一个圆形的图
 */
public class CircleImageView extends RotateImageView implements Checkable {
    private int defaultSize = 40;
    private int borderWidth = 3;
    private int defaultBorderColor = Color.GRAY;
    private int defaultFillColor = Color.TRANSPARENT;
    private int fillColor = defaultFillColor;
    private int borderColor = defaultBorderColor;
    private boolean checked = false;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            super.onDraw(canvas);
            return;
        }
        try {
            // A new bitmap is made on every draw and recycled right after use. Any exception is
            // swallowed and the draw simply ends.
            Bitmap b = SquareBitmapHelper.drawableToBitmap(drawable);
            if (b != null) {
                int w = getWidth();
                SquareBitmapHelper.drawCircleBitmap(canvas, w, getHeight(), b, w / 2, borderWidth, fillColor, borderColor, isChecked(), 100);
                b.recycle();
            }
        } catch (Exception e) {
        }
    }


    public void setBorderWidth(int w) {
        this.borderWidth = w;
    }

    /**
     * Sets both the current and the default colour; only the current one reaches onDraw.
     */
    public void setFillColor(int color) {
        this.defaultFillColor = color;
        this.fillColor = color;
    }

    public void setBorderColor(int color) {
        this.defaultBorderColor = color;
        this.borderColor = color;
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

    /**
     * toggle leaves checked unchanged, so the state only changes through setChecked.
     */
    @Override
    public void toggle() {
    }

}
