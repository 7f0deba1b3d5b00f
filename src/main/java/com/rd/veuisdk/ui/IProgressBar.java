/*
 * Base progress-bar view that holds a current value, a minimum, a maximum and a secondary value,
 * and converts a value to an x position. Its onDraw only sets antialiasing and bitmap filtering,
 * so subclasses do the drawing.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class IProgressBar extends View {

    /**
     * progress and max both start at 1000, so a new bar reads as full.
     */
    protected int progress = 1000;
    protected int minimum = 0;
    protected int secondaryProgress = 0;
    protected int max = progress;

    private PaintFlagsDrawFilter drawFilter
            = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public IProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

    }

    
    public void setMax(int val) {
        max = val;
        // Lowering max pulls progress down with it. Raising max leaves progress unchanged.
        if (progress >= max) {
            progress = max;
        }

        invalidate();
    }

    
    public int getMax() {
        return max;
    }

    /**
     * Maps a value to pixels by its share of max. Example: width 400, max 1000, progress 250 gives
     * 100.
     */
    protected int getProgressX(int progress) {
        float rate = (progress + 0.0F) / max;
        return (int) (getWidth() * rate);
    }

    
    /**
     * Raises progress to min if it is lower, and raises max to progress if needed, so min <=
     * progress <= max afterwards. It also clears the secondary progress. Example: min 10, progress
     * 5, max 3 gives progress 10 and max 10.
     */
    public void setProgressRange(int min, int progress) {
        minimum = min;
        if (progress < minimum) {
            progress = minimum;
        }
        this.progress = progress;
        if (max < progress) {
            max = progress;
        }
        secondaryProgress = 0;
        invalidate();
    }

    
    public void setSecondaryProgress(int progress) {
        secondaryProgress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
    }
}
