/*
 * A progress bar that paints the elapsed part in the main orange colour, a short white cursor at
 * its end and thin white marks at chosen progress values. The inherited getProgressX maps progress
 * to an x position, both when the bar is drawn and when a mark is added. Marks are kept in
 * insertion order, so removeLastMarker undoes the latest addMarker.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.rd.veuisdk.R;

import java.util.ArrayList;

/**
 * 可以在进度中添加标记。
 * 
 */
public class ExtProgressBar extends IProgressBar
{

    private String TAG = "ExtProgressBar";
    private int mainColor = 0xff00ff00;
    private int markerColor = Color.WHITE;
    private Paint markerPaint;
    private int markerWidth = 6;
    private Paint progressPaint;
    private Rect progressRect = new Rect();
    private int[] unusedArray = null;
    private ArrayList<ProgressItem> markers = new ArrayList<>();

    public ExtProgressBar(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        markerPaint = new Paint();
        markerPaint.setColor(markerColor);
        markerPaint.setAntiAlias(true);
        progressPaint = new Paint();
        mainColor = getResources().getColor(R.color.main_orange);
        progressPaint.setColor(mainColor);
        progressPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        progressRect.set(0, 0, getProgressX(progress), getHeight());
        canvas.drawRect(progressRect, progressPaint);
        // The cursor is a fixed 5 px wide and starts right where the filled part ends.
        progressRect.set(progressRect.right, 0, progressRect.right + 5, getHeight());
        canvas.drawRect(progressRect, markerPaint);
        for (int i = 0; i < markers.size(); i++) {
            canvas.drawRect(markers.get(i).rect, markerPaint);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility)
    {
        super.onVisibilityChanged(changedView, visibility);
    }

    /**
     * Linear scan on the exact progress value; an empty list returns false.
     */
    private boolean hasMarker(int progress) {
        int size = markers.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                if (markers.get(i).progress == progress)
                    return true;
            }
        }
        return false;
    }

    public void addMarker(int progress) {
        if (hasMarker(progress)) {
            return;
        }
        // The mark is centred on the progress position: markerWidth 6 at x 120 gives (117, 0, 123,
        // height). The rectangle is fixed here, so it is not recomputed if the view's size
        // changes, and adding before layout uses a height of 0.
        int left = getProgressX(progress) - markerWidth / 2;
        Rect rect = new Rect(left, 0, left + markerWidth, getHeight());
        markers.add(new ProgressItem(progress, rect));
        invalidate();
    }

    public void removeLastMarker() {
        int size = markers.size();
        // An empty list returns without a redraw.
        if (size < 1)
            return;
        markers.remove(size - 1);
        invalidate();
    }

    public void clearMarkers() {
        if (markers.size() < 1)
            return;
        markers.clear();
        invalidate();
    }

    /**
     * Pairs a progress value, used for the duplicate check, with the rectangle drawn for it.
     */
    private class ProgressItem
    {
        private int progress;
        private Rect rect;

        public ProgressItem(int progress, Rect rect) {
            this.progress = progress;
            this.rect = rect;
        }

        @Override
        public String toString() {
            return "ItemInfo{" +
                    "progress=" + progress +
                    ", rect=" + rect.toShortString() +
                    '}';
        }
    }
}
