/*
 * An ImageView that draws its own picture inside a rounded orange selection border. The
 * constructor reads a source drawable, border width and corner radius from the ExtImage
 * attributes, and onLayout derives two nested rectangles from the border width. onDraw strokes the
 * outer rectangle when selected and fills the inner one with the bitmap field if it is set and not
 * recycled, otherwise with the attribute drawable. All of this is drawn after the superclass, over
 * the regular ImageView image.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.rd.veuisdk.R;

public class ExtListItemStyle extends ImageView {
    private Paint borderPaint = new Paint();
    private Rect viewRect = new Rect();
    private Rect contentRect = new Rect();
    /**
     * Public, so code can set it directly, but only setSelected also requests a redraw.
     */
    public boolean selected = false;
    private int borderWidth = 2;
    private int borderRadius = 6;
    private Drawable drawable;
    private Bitmap bitmap;

    public ExtListItemStyle(Context context) {
        this(context, null);
    }

    public ExtListItemStyle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExtListItemStyle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExtImage);
        if (a != null) {
            drawable = a.getDrawable(R.styleable.ExtImage_extSrc);
            // The attribute defaults are 2 px for the width and 6 px for the radius. The width
            // also sets the stroke and both insets used in onLayout.
            borderWidth = a.getDimensionPixelSize(R.styleable.ExtImage_extBorderLineWidth, 2);
            borderRadius = a.getDimensionPixelSize(R.styleable.ExtImage_extBorderRoundRadius, 6);
            a.recycle();
        } else {
            borderWidth = getResources().getDimensionPixelSize(R.dimen.borderline_width2);
        }

        borderPaint.setColor(getResources().getColor(R.color.main_orange));
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG
                        | Paint.FILTER_BITMAP_FLAG));
        if (selected)
            canvas.drawRoundRect(new RectF(viewRect), borderRadius, borderRadius, borderPaint);
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, null, contentRect, null);
        } else {
            if (drawable != null) {
                drawable.setBounds(contentRect);
                drawable.draw(canvas);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The outer rectangle is inset by one border width and the inner one by another. For
        // example, a 100x80 view with width 2 gives (2, 2, 98, 78) and (4, 4, 96, 76), so the
        // centred stroke covering pixels 1 to 3 never overlaps the picture.
        viewRect.set(borderWidth, borderWidth, this.getWidth() - borderWidth, this.getHeight() - borderWidth);
        contentRect.set(viewRect.left + borderWidth, viewRect.top + borderWidth, viewRect.right - borderWidth, viewRect.bottom - borderWidth);
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        this.invalidate();
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

}
