/*
 * A View that shows a bitmap given through setBitmap and, when selected, tints it with a
 * translucent fill. The constructor sizes the stroke widths from a dimension resource and sets up
 * the paints, and onLayout computes the content rectangle from that width. onDraw draws the bitmap
 * into that rectangle and then the fill, so the tint always lies over the picture.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.rd.veuisdk.R;

public class ExtListItemView extends View
{
    private Paint strokePaint = new Paint();
    private Paint borderPaint = new Paint();
    private Paint fillPaint = new Paint();
    private Rect viewRect = new Rect();
    private Rect contentRect = new Rect();
    public boolean selected = false;
    private int borderWidth = 2;
    private Bitmap bitmap;

    public ExtListItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        borderWidth = getResources().getDimensionPixelSize(
                R.dimen.borderline_width2);

        strokePaint.setColor(getResources().getColor(R.color.white));
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(borderWidth);

        borderPaint.setColor(getResources().getColor(R.color.border_no_checked));
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);

        fillPaint.setColor(getResources().getColor(R.color.transparent_orange));
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG
                        | Paint.FILTER_BITMAP_FLAG));
        if (bitmap != null && !bitmap.isRecycled())
        {
            canvas.drawBitmap(bitmap, null, contentRect, null);
        }
        if (selected)
        {
            canvas.drawRect(contentRect, fillPaint);
        }

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        viewRect.set(0, 0, this.getWidth(), this.getHeight());
        // The content is inset by two pixels less than the border width. Width 2 gives inset 0 and
        // fills the view, and width 5 gives 3. A width below 2 makes the inset negative, so the
        // content rectangle reaches past the view's edges.
        int inset = borderWidth - 2;
        contentRect.set(viewRect.left + inset, viewRect.top + inset, viewRect.right - inset,
                viewRect.bottom - inset);
    }

    @Override
    public void setSelected(boolean selected)
    {
        this.selected = selected;
        // The flag takes effect at once, but the redraw is posted 100 ms later.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        }, 100);
    }

    @Override
    public boolean isSelected()
    {
        return selected;
    }

    public void setBitmap(Bitmap b) {
        this.bitmap = b;
        invalidate();
    }

    public Bitmap getBitmap() {
        // Returns the view as rendered into its drawing cache, including the tint, rather than the
        // bitmap passed to setBitmap. The returned bitmap belongs to the view's cache.
        buildDrawingCache();
        return super.getDrawingCache();
    }
}
