/*
 * Draws a white circle outline and, inside it, a green pie wedge that grows clockwise from the top
 * in proportion to value out of a maximum of 100.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class CircleProgressBarView extends View {

    private int maxValue = 100;

    /**
     * Starts at 1, which gives a 3 degree sliver before the first setProgress.
     */
    private int value = 1;

    private Paint progressPaint = null;

    private Paint backgroundPaint = null;

    private Paint borderPaint = null;

    public CircleProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressPaint = new Paint();
        backgroundPaint = new Paint();
        borderPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(Color.GREEN);
        progressPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(Color.TRANSPARENT);
        backgroundPaint.setStyle(Paint.Style.FILL);
        borderPaint.setAntiAlias(true);// 设置画笔的锯齿效果
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);
    }

    /**
     * Negative values are ignored; 0 clears the wedge.
     */
    public void setProgress(int value) {
        if (value >= 0) {
            this.value = value;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        // The radius is half the width less 2, keeping the 2-pixel stroke inside a square view.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2 - 2, borderPaint);
        // Whole degrees: value 25 gives 360*25/100 = 90, a quarter circle.
        int result = 360 * value / maxValue;
        // The wedge is inset 5 pixels from every edge, so it sits inside the outline.
        RectF rf = new RectF(5, 5, getWidth() - 5, getHeight() - 5);
        // This full-circle background arc uses a transparent paint.
        canvas.drawArc(rf, 270, 360, true, backgroundPaint);
        canvas.drawArc(rf, 270, result, true, progressPaint);
    }
}
