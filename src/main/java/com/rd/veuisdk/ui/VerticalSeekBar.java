/*
 * A seek bar stood upright: measuring and sizing swap width and height, and the canvas is rotated
 * before the parent class draws. The parent's horizontal logic thus runs along the view's height,
 * with the maximum at the top. onTouchEvent replaces the parent's touch handling. A down and an up
 * only notify the DragListener, and each move sets progress from the finger's height through
 * updateProgress, which also reports onDrag.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * SeekBar drawn and dragged vertically
 */
public class VerticalSeekBar extends SeekBar {

    public interface DragListener {
        void onDragStart();

        void onDrag(int progress);

        void onDragEnd();
    }

    private DragListener listener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The parent class takes the height as its width, so it lays out track and thumb along the
        // vertical side.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec,
            int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas c) {
        // Rotating by -90 degrees and then shifting by the height maps the parent's left-to-right
        // drawing onto bottom-to-top.
        c.rotate(-90);
        c.translate(-getHeight(), 0);

        Rect rect = getProgressDrawable().getBounds();
        Drawable drawable = getThumb();
        Rect thumbRect = drawable.getBounds();
        // In integer arithmetic, a 400-pixel track at progress 50 of 100 puts the thumb's left
        // edge at 200; the thumb keeps its vertical bounds.
        float lx = (rect.right - rect.left) * getProgress() / getMax();
        drawable.setBounds((int) lx, thumbRect.top, ((int) lx)
                + drawable.getIntrinsicWidth(), thumbRect.bottom);
        super.onDraw(c);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {

                    listener.onDragStart();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int max = getMax();
                // The top of the view is the maximum: max 100, height 400 and y 100 give 100 - 25
                // = 75. The result is then held to 0..100, whatever max is.
                int progress = max - (int) (max * event.getY() / getHeight());
                progress = progress < 100 ? progress : 100;
                progress = progress > 0 ? progress : 0;
                updateProgress(progress);
                break;
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    listener.onDragEnd();
                }
                break;
        }
        return true;
    }

    public void updateProgress(int progress) {
        setProgress(progress);
        if (listener != null) {
            listener.onDrag(progress);
        }
        // Passing the current size through onSizeChanged again lets the parent class place its
        // drawables for the new progress.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    public void setDragListener(DragListener listener) {
        this.listener = listener;
    }
}
