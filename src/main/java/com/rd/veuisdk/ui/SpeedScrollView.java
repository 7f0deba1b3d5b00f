/*
 * A draggable chip that slides over a row of speed cells and snaps onto one of them. setCells
 * supplies the cells in parent coordinates, their labels and the drag bounds, and it must run
 * before the view draws or handles a drag. While a finger moves, onTouchEvent lays the view out
 * itself and selectIndex updates the label. On release, snapToIndex places the view on the matched
 * cell and reports getSpeed to the listener. Whenever layoutAllowed is true, the layout override
 * refuses any other placement.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.rd.veuisdk.R;

/**
 * 滚动速度条 自定义UI
 * 
 */
public class SpeedScrollView extends View {
    private Rect outerRect;
    private Rect innerRect;
    private Rect bounds = new Rect(0, 0, 0, 0);
    private boolean pressed = false;
    /**
     * Turned off around the view's own layout calls so that the layout override passes them to the
     * parent class.
     */
    private boolean layoutAllowed = true;
    private Paint blackPaint = new Paint();
    private Paint whitePaint = new Paint();
    private Paint textPaint = new Paint();
    /**
     * Touch x from the last down, in view coordinates; moves are ignored until a down has set it.
     */
    private float mLastMotionX = -1;
    private Rect[] cellRects;
    private int mIndex;
    private int mSnapMargin;
    private String[] mLabels;

    public SpeedScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        blackPaint.setAntiAlias(true);
        blackPaint.setColor(getResources().getColor(R.color.black));
        whitePaint.setColor(getResources().getColor(R.color.white));
        textPaint.setAntiAlias(true);
        textPaint.setColor(getResources().getColor(R.color.white));
        textPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_30));
    }

    public SpeedScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bounds.isEmpty()) {
            return;
        }
        // The black outer rect shows only while pressed, as a 5-pixel border around the white
        // inner rect.
        if (pressed) {
            canvas.drawRect(outerRect, blackPaint);
        }
        canvas.drawRect(innerRect, whitePaint);
        final int labelWidth = (int) textPaint.measureText(mLabels[mIndex]);
        final Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        int left = innerRect.left + (innerRect.width() - labelWidth) / 2;
        // Roughly centers the text vertically: inner top 5, height 60, ascent -30 and descent 8
        // give 5 + 30 + 15 - 8 = 42.
        final int baseline = (int) ((innerRect.top + innerRect.height() / 2 + Math.abs(fontMetrics.ascent) / 2))
                - (int) Math.abs(fontMetrics.descent);
        canvas.drawText(mLabels[mIndex], left, baseline, textPaint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        outerRect = new Rect(0, 0, right - left, bottom - top);
        innerRect = new Rect(5, 5, right - left - 5, bottom - top - 5);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction() & event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionX = event.getX();
                pressed = true;
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mLastMotionX != -1) {
                    // The view moves with the finger, so event x plus the current left, minus the
                    // down x, gives the new left edge in the parent.
                    int deltaX = (int) (event.getX() - mLastMotionX + getLeft());
                    int r = deltaX + getWidth();
                    int left = Math.max(Math.max(deltaX, 0), bounds.left - 40);
                    int right = Math.min(Math.max(getWidth(), r), bounds.right + 40);
                    // Left is recomputed from right, so the right edge alone fixes the position,
                    // held between the view width and 40 pixels past the drag bounds. Width 100,
                    // bounds.right 500 and r 600 give right 540 and left 440.
                    left = right - getWidth();
                    layoutAllowed = false;
                    layout(left, getTop(), right, getBottom());
                    layoutAllowed = true;
                    // With slide false, only mIndex and the label change during a drag; the snap
                    // waits for the release.
                    selectIndex(getLeft(), getTop(), getRight(), getBottom(), false, true);
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pressed = false;
                invalidate();
                selectIndex(getLeft(), getTop(), getRight(), getBottom(), true, true);
                break;
        }
        return true;
    }

    /**
     * Picks the first cell that holds the view's span once the cell is widened by mSnapMargin on
     * each side. A cell at 100..200 with margin 20 accepts a view at 90..190. When no cell fits,
     * mIndex keeps its value.
     */
    private void selectIndex(int left, int top, int right, int bottom, boolean slide,
            boolean animate) {
        for (int index = 0; index < cellRects.length; index++) {
            Rect rect = cellRects[index];
            if (left >= rect.left - mSnapMargin && right <= rect.right + mSnapMargin) {
                mIndex = index;
                break;
            }
        }
        if (slide) {
            snapToIndex(animate);
        }

    }

    /**
     * While layoutAllowed is true and cells are set, only a placement equal on all four edges to
     * the current cell reaches the parent class. Any other layout pass leaves the view where it
     * is.
     */
    @Override
    public void layout(int left, int top, int right, int bottom) {
        if (layoutAllowed && !isInEditMode() && cellRects != null) {
            Rect rect = new Rect(left, top, right, bottom);
            if (cellRects[mIndex].equals(rect)) {
                super.layout(left, top, right, bottom);
            }
        } else {
            super.layout(left, top, right, bottom);
        }

    }

    private void snapToIndex(boolean animate) {
        Rect snapRect = cellRects[mIndex];
        layoutAllowed = false;
        layout(snapRect.left, snapRect.top, snapRect.right, snapRect.bottom);
        layoutAllowed = true;
        if (listener != null) {
            listener.onSpeedChanged(animate, getSpeed());
        }
    }

    /**
     * Indexes 0, 1, 3 and 4 give 0.25, 0.5, 2 and 4; index 2 and any other index give 1.
     */
    public float getSpeed() {
        float speed = 1.0f;
        switch (mIndex) {
            case 0:
                speed = 0.25f;
                break;
            case 1:
                speed = 0.5f;
                break;
            case 3:
                speed = 2.0f;
                break;
            case 4:
                speed = 4.0f;
                break;
        }
        return speed;
    }

    private SpeedChangeListener listener;

    /**
     * The cells (parent coordinates) the chip snaps to, one per speed, their labels, the drag
     * bounds and the snap margin; the chip then sits on the cell of the current index.
     */
    public void setCells(Rect[] cells, String[] labels, Rect dragBounds, int snapMargin) {
        cellRects = cells;
        mLabels = labels;
        bounds = dragBounds;
        mSnapMargin = snapMargin;
        // The snap also calls the listener, with animate false, if one is already set.
        snapToIndex(false);
    }

    public void setSpeedChangeListener(SpeedChangeListener l) {
        listener = l;
    }

    public interface SpeedChangeListener {
        void onSpeedChanged(boolean animate, float speed);
    }

}
