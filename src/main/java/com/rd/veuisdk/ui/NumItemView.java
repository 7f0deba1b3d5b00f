/*
 * Draws a numbered badge in the top-right corner of an item while it is selected, showing index +
 * 1. setSelected stores the flag and redraws after a 100 ms delay. onLayout fixes the badge
 * rectangle. While selected, each draw decodes the badge image again and writes the number onto it
 * before drawing it.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.rd.veuisdk.R;

public class NumItemView extends View {
    private int index;
    /**
     * Text sizes in dp, multiplied by the display density in updateBadge.
     */
    private final int textSizeLarge = 16;
    private final int textSizeSmall = 13;
    private Paint backgroundPaint = new Paint();
    private Rect bounds = new Rect();
    private Rect badgeRect = new Rect();
    private boolean selected = false;
    private Bitmap badgeBitmap;
    private int badgeWidth, badgeHeight;
    private float density;

    public NumItemView(Context context) {
        this(context, null);
    }

    public NumItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        backgroundPaint.setColor(getResources().getColor(R.color.transparent_black80));
        backgroundPaint.setAntiAlias(true);
        // A mutable ARGB_8888 copy, because a Canvas needs a mutable bitmap to draw the number on.
        // The badge size is read once here for layout.
        badgeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.media_item_selected_bg)
                .copy(Bitmap.Config.ARGB_8888, true);
        badgeWidth = badgeBitmap.getWidth();
        badgeHeight = badgeBitmap.getHeight();
        density = getContext().getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        if (selected) {
            updateBadge();
            canvas.drawBitmap(badgeBitmap, badgeRect.left, badgeRect.top, new Paint());
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Here left and top equal getLeft and getTop, so bounds covers the view's own area
        // starting at (0, 0). The badge sits 8 px in from the top and right edges: width 200 and a
        // 48 px badge give 144,8 to 192,56.
        bounds.set(left - getLeft(), top - getTop(), right - getLeft(), bottom - getTop());
        //徽标靠右上角，边距8像素
        badgeRect.set(bounds.right - badgeWidth - 8, 8, bounds.right - 8, badgeHeight + 8);
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        // The selected flag changes at once, but the redraw is posted 100 ms later, so the badge
        // appears or disappears after that delay.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        },100);
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    private void updateBadge() {
        // A fresh copy is decoded on every call, so the new number is not drawn over the old one.
        badgeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.media_item_selected_bg)
                .copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(badgeBitmap);
        TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textSizeLarge * density);
        // Indices 99 and above show a number of three or more digits and use the smaller text
        // size.
        if (index >= 99) {
            textPaint.setTextSize(textSizeSmall * density);
        }
        String text = "" + (index + 1);
        Rect bounds = new Rect();
        textPaint.getTextBounds(text,0, text.length(), bounds);
        Paint.FontMetricsInt fmi = textPaint.getFontMetricsInt();
        // baseline offsets the text so its bounds sit centred vertically. The text is drawn
        // centred horizontally at half the bitmap height plus half of baseline.
        int baseline =  (bounds.height() - fmi.bottom + fmi.top) / 2 - fmi.top;
        canvas.drawText(text, badgeBitmap.getWidth() / 2, badgeBitmap.getHeight() / 2 + baseline / 2, textPaint);
    }
}
