/*
 * A plain View that, while marked selected, draws a badge drawable in its top-right corner on top
 * of whatever the superclass draws. The badge size is the drawable's intrinsic size, read once in
 * the constructor. onLayout turns that size into selectedBounds and onDraw places the badge there,
 * so the badge position is only right after the first layout.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.rd.veuisdk.R;

public class ExtItemView extends View
{
    private Paint paint = new Paint();
    private Rect bounds = new Rect();
    private Rect selectedBounds = new Rect();
    private boolean selected = false;
    private int borderWidth = 5;
    private Drawable selectedDrawable;
    private int[] drawableSize = new int[2];

    public ExtItemView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ExtItemView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        borderWidth = getResources().getDimensionPixelSize(
                R.dimen.borderline_width4);

        paint.setColor(getResources().getColor(R.color.transparent_black80));
        paint.setAntiAlias(true);
        selectedDrawable = getResources().getDrawable(
                R.drawable.media_item_selected);
        drawableSize[0] = selectedDrawable.getIntrinsicWidth();
        drawableSize[1] = selectedDrawable.getIntrinsicHeight();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG
                        | Paint.FILTER_BITMAP_FLAG));
        if (selected)
        {
            selectedDrawable.setBounds(selectedBounds);
            selectedDrawable.draw(canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        // Converts the layout edges to the view's own coordinates, so bounds starts at (0, 0) and
        // spans the view's width and height.
        bounds.set(left - getLeft(), top - getTop(), right - getLeft(), bottom
                - getTop());
        final int PADDING = 8;
        // Inset by PADDING from the top and from the right edge; e.g. width 300 and a 40x40 badge give
        // (252, 8, 292, 48).
        selectedBounds.set(bounds.right - drawableSize[0] - PADDING, PADDING, bounds.right
                - PADDING,
                drawableSize[1] + PADDING);
    }

    @Override
    public void setSelected(boolean select)
    {
        // The flag changes at once, so isSelected reports it immediately, but the redraw is posted
        // 200 ms later. The superclass is not called, so the View's own selected and drawable
        // state stay as they were.
        this.selected = select;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                invalidate();
            }
        }, 200);
    }

    @Override
    public boolean isSelected()
    {
        return selected;
    }
}
