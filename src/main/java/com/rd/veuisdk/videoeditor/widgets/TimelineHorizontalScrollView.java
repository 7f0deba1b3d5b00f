/*
 * Maps a HorizontalScrollView's scroll x linearly to a time, with lineWidth px standing for
 * duration ms; getProgress and setProgress convert between the two, and both give 0 until
 * lineWidth and duration are set. Each scroll change restarts a 300 ms settle timer: the first
 * change after a rest reports onScrollBegin, later changes report onScrollProgress, and the
 * timer's expiry reports onScrollEnd. onTouchEvent tracks the finger for the touch listener and a
 * long-press timer, and it can swallow events so the finger does not scroll. Split times are drawn
 * as short ticks along the top, offset by sidePadding.
 */
package com.rd.veuisdk.videoeditor.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.HorizontalScrollView;

import com.rd.veuisdk.R;

/**
 * A horizontal timeline: its content is a line lineWidth px long standing for duration ms, so the
 * scroll position is the progress. It reports scroll, touch and long-press events and marks split
 * positions with a tick.
 */
public class TimelineHorizontalScrollView extends HorizontalScrollView {
    /** ms without a scroll change after which the scroll counts as ended */
    private static final int SETTLE_DELAY = 300;
    private TimeLineScrollListener scrollListener;
    private TimeLineTouchListener touchListener;
    private OnLongPressListener longPressListener;
    private boolean canTouch = true;
    private boolean enableScroll = true;
    private int sidePadding;
    private int lineWidth;
    private int duration;
    private int[] splitPositions = new int[0];
    /**
     * touching is true between a down and its up or cancel; the scroll events pass it as byUser.
     */
    private boolean touching;
    /**
     * True from a scroll change until settleTask runs; it decides between begin and progress.
     */
    private boolean scrolling;
    private float downX, downY;
    /**
     * Set when the long press fires and cleared on the next down; while it is set, the finger no
     * longer scrolls the view.
     */
    private boolean longPressed;
    private final Paint splitPaint = new Paint();
    private final int touchSlop;

    /**
     * Removed and reposted at each scroll change, so it runs only after 300 ms without one.
     */
    private final Runnable settleTask = new Runnable() {
        @Override
        public void run() {
            scrolling = false;
            if (scrollListener != null) {
                // touching is passed as it is, so a scroll that comes to rest under a held finger
                // ends with byUser true.
                scrollListener.onScrollEnd(TimelineHorizontalScrollView.this, getScrollX(), getScrollY(), touching);
            }
        }
    };

    private final Runnable longPressTask = new Runnable() {
        @Override
        public void run() {
            if (touching && longPressListener != null) {
                longPressed = true;
                // Reports the down position, not the current one; moves within the slop leave this
                // task pending.
                longPressListener.onLongPress((int) downX, (int) downY);
            }
        }
    };

    public TimelineHorizontalScrollView(Context context) {
        this(context, null);
    }

    public TimelineHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        splitPaint.setColor(getResources().getColor(R.color.main_orange));
        splitPaint.setStrokeWidth(2);
        // Without this the ViewGroup skips its own onDraw, and the split ticks would never be
        // painted.
        setWillNotDraw(false);
    }

    public interface OnLongPressListener {
        /** x and y in this view's coordinates */
        void onLongPress(int x, int y);
    }

    public void setScrollListener(TimeLineScrollListener listener) {
        scrollListener = listener;
    }

    public void setTouchListener(TimeLineTouchListener listener) {
        touchListener = listener;
    }

    public void setLongPressListener(OnLongPressListener listener) {
        longPressListener = listener;
    }

    /** false ignores every touch. */
    public void setCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
    }

    /** false keeps the finger from scrolling; scrolls made in code still run. */
    public void setEnableScroll(boolean enable) {
        enableScroll = enable;
    }

    public void setSidePadding(int padding) {
        sidePadding = padding;
    }

    public int getSidePadding() {
        return sidePadding;
    }

    public void setLineWidth(int width) {
        lineWidth = width;
    }

    public void setDuration(int ms) {
        duration = ms;
    }

    /** Split positions in ms, each marked with a tick; redraw repaints at once. */
    public void setSplitPositions(int[] positions, boolean redraw) {
        // The array is stored as given, so later changes to it show at the next redraw.
        splitPositions = positions == null ? new int[0] : positions;
        if (redraw) {
            invalidate();
        }
    }

    /** The time under the scroll position, in ms. */
    public int getProgress() {
        if (lineWidth <= 0) {
            return 0;
        }
        // Clamped to 0..duration; e.g. scroll x 450 on a 900 px line of 10000 ms gives 5000.
        return (int) Math.max(0, Math.min(duration, (long) getScrollX() * duration / lineWidth));
    }

    public void setProgress(int ms) {
        // No side padding is added here: scroll x 0 is time 0.
        scrollToX(timeToX(ms), false);
    }

    public void scrollToX(int x, boolean smooth) {
        if (smooth) {
            smoothScrollTo(x, 0);
        } else {
            scrollTo(x, 0);
        }
    }

    /** Ends a fling or a smooth scroll where it is. */
    public void stopScroll() {
        fling(0);
    }

    private int timeToX(int ms) {
        return duration <= 0 ? 0 : (int) ((long) ms * lineWidth / duration);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        removeCallbacks(settleTask);
        if (scrollListener != null) {
            if (scrolling) {
                scrollListener.onScrollProgress(this, l, t, touching);
            } else {
                scrollListener.onScrollBegin(this, l, t, touching);
            }
        }
        scrolling = true;
        postDelayed(settleTask, SETTLE_DELAY);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With touch off, this view never takes events from its children.
        return canTouch && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!canTouch) {
            // Returning false leaves the event unhandled here, so it goes back to the parent.
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                longPressed = false;
                downX = ev.getX();
                downY = ev.getY();
                // Cancelled on up, on cancel, or once the finger moves past the slop on either
                // axis.
                postDelayed(longPressTask, ViewConfiguration.getLongPressTimeout());
                if (touchListener != null) touchListener.onTouchDown();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - downX) > touchSlop || Math.abs(ev.getY() - downY) > touchSlop) {
                    removeCallbacks(longPressTask);
                }
                if (touchListener != null) touchListener.onTouchMove();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                removeCallbacks(longPressTask);
                if (touchListener != null) touchListener.onTouchUp();
                break;
        }
        // A long press holds the strip still while its item is dragged elsewhere.
        if (!enableScroll || longPressed) {
            // The event is consumed so the gesture stays with this view, but the base class never
            // sees it and so does not scroll.
            return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int position : splitPositions) {
            // Ticks use setProgress's scale, shifted by sidePadding, and reach an eighth of the
            // view's height.
            float x = sidePadding + timeToX(position);
            canvas.drawLine(x, 0, x, getHeight() / 8f, splitPaint);
        }
    }
}
