/*
 * An image view that redraws its drawable as a bitmap framed by a rounded border whose colour
 * follows a checked state. The constructor reads the initial state, the background, the checked
 * and unchecked border colours, the border width (default 2 dp) and the corner radius (default 10
 * dp) from the ExtSquare attributes. onDraw hands these to SquareBitmapHelper, and setChecked
 * triggers the redraw that switches the colour.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Checkable;

import com.rd.lib.ui.RotateImageView;
import com.rd.lib.utils.CoreUtils;
import com.rd.veuisdk.R;
import com.rd.veuisdk.utils.SquareBitmapHelper;

public class ExtSquareImageView extends RotateImageView implements Checkable
{
    private int borderWidth = 3;
    private int uncheckedBorderColor = Color.BLACK;
    private int checkedBorderColor = Color.GREEN;
    private int bgColor = Color.TRANSPARENT;
    private boolean checked = false;
    private int cornersRadius = 20;
    private final int fixedSize = 100;
    private int mode = 0;

    public ExtSquareImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ExtSquare);
        checked = a.getBoolean(
                R.styleable.ExtSquare_squareChecked,
                false);
        bgColor = a.getInt(
                R.styleable.ExtSquare_squareBgColor,
                0x00000000);

        checkedBorderColor = a.getInt(
                R.styleable.ExtSquare_squareBorderColorP,
                0xFF00FF00);

        uncheckedBorderColor = a.getInt(
                R.styleable.ExtSquare_squareBorderColorN,
                0xFF000000);
        // The cast truncates both dimensions to whole pixels.
        borderWidth = (int) a.getDimension(R.styleable.ExtSquare_squareBorderWidth, CoreUtils.dip2px(context, 2));
        cornersRadius = (int) a.getDimension(R.styleable.ExtSquare_squareCornersRadius, CoreUtils.dip2px(context, 10));
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        Drawable drawable = getDrawable();
        // Without a drawable the superclass draws as usual. With one, the superclass drawing is
        // skipped entirely and the helper does all of it.
        if (drawable == null)
        {
            super.onDraw(canvas);
        } else
        {
            // Any exception from the conversion or drawing is caught and dropped, and the next
            // draw tries again.
            try
            {
                Bitmap bitmap = SquareBitmapHelper.drawableToBitmap(drawable);
                if (bitmap != null)
                {
                    int width = this.getWidth();
                    int height = this.getHeight();
                    int color = isChecked() ? checkedBorderColor : uncheckedBorderColor;
                    SquareBitmapHelper.drawBorderedBitmap(canvas, width, height, bitmap, borderWidth, color, bgColor, cornersRadius);
                    // The bitmap is recycled straight after use, so onDraw converts the drawable
                    // again on every draw.
                    bitmap.recycle();
                }
            } catch (Exception e)
            {

            }
        }

    }

    @Override
    public boolean isChecked()
    {
        return checked;
    }

    @Override
    public void toggle()
    {
    }

    @Override
    public void setChecked(boolean checked)
    {
        this.checked = checked;
        invalidate();
    }
}
