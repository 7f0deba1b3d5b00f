/*
 * A horizontal scroll view that draws a fixed orange marker at half the display width, with an
 * optional label, and reports scrolling to listeners. Touches pass through dispatchTouchEvent,
 * which arms a long-press check, and onInterceptTouchEvent, which never intercepts. onTouchEvent
 * then updates the touching and scrolling flags and notifies touchListener. computeScroll turns
 * each scrollX change made with no finger down into onScrollBegin or onScrollProgress, and
 * scrollSettleTask sends onScrollEnd 400 ms after the last change.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;

import com.rd.veuisdk.R;
import com.rd.veuisdk.videoeditor.widgets.TimeLineScrollListener;
import com.rd.veuisdk.videoeditor.widgets.TimeLineTouchListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal scrolling time line with a center marker and optional label
 *
 */
public class TimeLine extends HorizontalScrollView {
    /**
     * Pixels by which the scroll offset must differ from the last touch x before the touch counts
     * as moved, which blocks the long press.
     */
    private static final int TOUCH_THRESHOLD = 10;
    private final List<TimeLineScrollListener> scrollListeners;
    /**
     * Half the default display width, not the view's width, so the marker sits at the screen
     * center only when the view spans the screen.
     */
    private final int halfWidth;
    private final Handler handler;

    private ScaleGestureDetector scaleDetector;

    private int lastScrollX;

    private boolean touching = false;
    private boolean scrolling;

    private Rect centerMarker;
    private Paint bgPaint;
    private Rect bgRect = new Rect();
    private String label;
    private Paint labelPaint = new Paint();
    private int labelWidth = 0;
    /**
     * Left edge of the 4-pixel marker, 2 pixels left of halfWidth, so the marker straddles it.
     */
    private int markX;

    public TimeLineTouchListener touchListener;

    private boolean passTouchToScroll;

    public TimeLine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        bgPaint = new Paint();
        bgPaint.setAntiAlias(true);
        bgPaint.setColor(getResources().getColor(R.color.main_orange));

        passTouchToScroll = true;
        scrollListeners = new ArrayList<TimeLineScrollListener>();
        handler = new Handler();
        halfWidth = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth() / 2;
        markX = halfWidth - 2;
        // Each down posts one of these tasks, and pressCount counts the ones still pending, so
        // only the latest down's task can fire. After two quick downs the count is 2. The first
        // task drops it to 1 and does nothing. The second drops it to 0 and long-clicks only if
        // the finger is still down and nothing has moved.
        longPressTask = new Runnable() {
            @Override
            public void run() {
                pressCount--;
                if (pressCount <= 0 && !released && !moved) {
                    performLongClick();
                }

            }
        };
    }

    public int getMarkX() {
        return markX;
    }

    private int downX, downY;
    private boolean moved;
    private boolean released;

    private int touchX;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // scrolling becomes false while a finger is down and true once it lifts; listeners receive
        // it with every report.
        if (touchListener != null) {
            int action = ev.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                touching = true;
                touchX = (int) ev.getX();
                touchListener.onTouchDown();
                scrolling = false;
            } else if (action == MotionEvent.ACTION_MOVE) {
                touching = true;
                touchX = (int) ev.getX();
                touchListener.onTouchMove();
                scrolling = false;
            } else if (action == MotionEvent.ACTION_CANCEL
                    || action == MotionEvent.ACTION_UP) {
                touchListener.onTouchUp();
                touching = false;
                touchX = (int) ev.getX();
                scrolling = true;
            }

        }
        // When passTouchToScroll is false, the event is consumed without scrolling, and a scale
        // gesture in progress gets a synthetic cancel so that it ends.
        if (passTouchToScroll) {
            if (scaleDetector != null)
                scaleDetector.onTouchEvent(ev);
            return super.onTouchEvent(ev);
        } else {
            if (scaleDetector.isInProgress()) {
                MotionEvent motionEvent = MotionEvent.obtain(
                        SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                        MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);

                if (scaleDetector != null)
                    scaleDetector.onTouchEvent(motionEvent);
                motionEvent.recycle();
            }
            return true;
        }
    }

    public TimeLine(Context context) {
        this(context, null, 0);
    }

    public TimeLine(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The scale detector sees every event here, before any child does. Returning false means
        // the view never takes events from its children. On a down that no child consumes,
        // touchListener hears onTouchDown both here and in onTouchEvent.
        if (scaleDetector != null) {
            scaleDetector.onTouchEvent(ev);
        }
        if (touchListener != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            touching = true;
            touchListener.onTouchDown();
        }
        return false;
    }

    public void addScrollListener(TimeLineScrollListener listener) {
        scrollListeners.add(listener);
    }

    /**
     * Setting scrolling makes the reports that computeScroll sends for this movement carry true;
     * nothing happens when already at x.
     */
    public void scrollToX(int x, boolean smooth) {
        if (getScrollX() != x) {
            scrolling = true;
            if (smooth) {
                smoothScrollTo(x, 0);
            } else {
                scrollTo(x, 0);
            }
        }
    }

    private boolean listenersActive;

    @Override
    public void computeScroll() {
        super.computeScroll();

        final int x = getScrollX();
        // Comparing with lastScrollX means only real offset changes are handled, not every call.
        if (lastScrollX != x) {
            lastScrollX = x;
            if (!moved) {
                if (Math.abs(touchX - x) > TOUCH_THRESHOLD) {
                    moved = true;
                }
            }
            // Each change cancels the pending settle task and reposts it only when no finger is
            // down, so onScrollEnd comes 400 ms after the last change following release.
            handler.removeCallbacks(scrollSettleTask);
            if (!touching) {
                // 松手后，scrollX停止滚动后，通知滚动结束
                handler.postDelayed(scrollSettleTask, 400);
                int y = getScrollY();
                // The first change after a settle reports onScrollBegin, and later changes report
                // onScrollProgress. Nothing is reported while touching.
                if (listenersActive) {
                    for (TimeLineScrollListener scrollListener : scrollListeners) {
                        scrollListener
                                .onScrollProgress(this, x, y, scrolling);
                    }
                } else {
                    listenersActive = true;
                    for (TimeLineScrollListener scrollListener : scrollListeners) {
                        scrollListener.onScrollBegin(
                                this, x, y, scrolling);
                    }
                }
            }

        }
    }

    /**
     * Clears listenersActive so the next scroll starts with onScrollBegin again. scrolling is
     * reset only after listeners read it.
     */
    private Runnable scrollSettleTask = new Runnable() {

        @Override
        public void run() {
            listenersActive = false;
            for (TimeLineScrollListener scrollListener : scrollListeners)
                scrollListener.onScrollEnd(
                        TimeLine.this, getScrollX(), getScrollY(),
                        scrolling);
            scrolling = false;

        }
    };
    private Runnable longPressTask;
    private int pressCount;

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
                | Paint.FILTER_BITMAP_FLAG));
        if (centerMarker != null) {

            // Adding scrollX cancels the canvas scroll, keeping the marker at the same screen x.
            bgRect.set(getScrollX() + centerMarker.left, centerMarker.top,
                    centerMarker.right + getScrollX(), centerMarker.bottom);
            canvas.drawRect(bgRect, bgPaint);
            if (!TextUtils.isEmpty(label)) {
                // The label is centered on the marker's left edge, with its baseline 150 pixels
                // above the marker's bottom.
                canvas.drawText(
                        label,
                        bgRect.left - labelWidth / 2,
                        centerMarker.bottom - 150, labelPaint);
            }
        }
    }

    /**
     * Caches the label's measured width so dispatchDraw can center it; the paint is set up again
     * on each call.
     */
    public void setLabel(String label) {

        labelPaint.setAntiAlias(true);
        labelPaint.setTextSize(getResources().getDimensionPixelSize(
                R.dimen.text_size_18));
        labelPaint.setColor(getResources().getColor(R.color.main_orange));
        this.label = label;
        labelWidth = (int) (labelPaint.measureText(label));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        downX = (int) ev.getX();
        downY = (int) ev.getY();

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            pressCount++;
            released = false;
            moved = false;
            // moved and released are reset per gesture, so the long-press task judges only this
            // gesture.
            postDelayed(longPressTask, ViewConfiguration.getLongPressTimeout());
        } else if (ev.getAction() == MotionEvent.ACTION_UP
                || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            released = true;
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerMarker = new Rect(markX, 0, markX + 4, getHeight() - 80);
    }
}
