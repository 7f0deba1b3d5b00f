/*
 * A radio button drawn as a square filled with the square_bg attribute color, white by default.
 * onDraw paints that color over whatever the parent class drew, then strokes a border on innerRect
 * when checked. When the square_text attribute is present, it lays a translucent wash over the
 * square and centers the text on top. onSizeChanged keeps innerRect inset 2 pixels from each edge.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RadioButton;

import com.rd.veuisdk.R;

/**
 * Radio button drawn as a colored square with a centered label
 */
public class SquareView extends RadioButton {
    private Paint textPaint = new Paint();
    private Paint borderPaint = new Paint();
    private String text = "";
    private int bgColor;
    private Rect innerRect = new Rect();

    public SquareView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.squareview);
        text = array.getString(R.styleable.squareview_square_text);
        bgColor = array.getColor(R.styleable.squareview_square_bg, getResources().getColor(R.color.white));
        array.recycle();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(getResources().getDimension(R.dimen.text_size_16));
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(getResources().getColor(R.color.special_checked));
        // The 4-pixel stroke is centered on innerRect's edges, so with the 2-pixel inset it
        // reaches the view's edges.
        borderPaint.setStrokeWidth(4);
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    public SquareView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.radioButtonStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG));
        canvas.drawColor(bgColor);
        if (isChecked()) {
            canvas.drawRect(innerRect, borderPaint);
        }
        if (!TextUtils.isEmpty(text)) {
            // The wash is drawn after the border, so a checked square with text shows a tinted
            // border.
            canvas.drawColor(getResources().getColor(R.color.transparent_white));
        } else {
            return;
        }
        final int labelWidth = (int) textPaint.measureText(text);
        final Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        int left = ((getWidth() - labelWidth) / 2);

        final int baseline = (int) (((int) (((getHeight() / 2) + Math.abs(fontMetrics.ascent) / 2)))
                - Math.abs(fontMetrics.descent));

        // The baseline is half the height plus half the ascent minus the descent, then lowered by
        // 2 and by innerRect.top, 4 pixels in all.
        canvas.drawText(text, left, baseline + 2 + innerRect.top, textPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        innerRect.set(2, 2, getWidth() - 2, getHeight() - 2);
    }
}
