/*
 * Turns one-finger horizontal drags on this view into a sliding dark mask with progress callbacks,
 * hands multi-finger touches to a zoom handler, and shows a focus marker on single taps.
 * onTouchEvent passes each event to a GestureDetector first, then tracks the drag, updating
 * maskRect, progress and the SlideListener. On release it starts a 200 ms ValueAnimator that posts
 * its frames to the Handler. The Handler either moves the mask on to the far edge or back to the
 * start, then fires the closing callbacks. The touch path, the fling path and the Handler all
 * share flinged, sliding, currentX, targetX and dragRight.
 */
package com.rd.veuisdk.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.rd.lib.utils.CoreUtils;
import com.rd.recorder.ICameraZoomHandler;
import com.rd.recorder.api.RecorderCore;
import com.rd.veuisdk.R;

public class GlTouchView extends FrameLayout {

    /**
     * Static, so every instance shares it. When false, drags draw no mask and flings are reported
     * through onFlingLeft and onFlingRight instead.
     */
    private static boolean allowSlide = true;
    protected SlideListener slideListener;
    private Paint maskPaint = new Paint();
    private int offset;
    private Rect maskRect = new Rect();
    private boolean flinged = false;
    /**
     * Fraction of the width covered by the latest mask position. Each update compares the new
     * value with it, so listeners are called only when it changes.
     */
    private double progress = 0.01;
    private ValueAnimator animator;
    private boolean ready = false;
    private FocuView focusView;

    private GestureDetector gestureDetector;
    private ICameraZoomHandler cameraZoomHandler;
    /**
     * Message codes for animation frames: msgDragIn frames carry a slide through to the far edge,
     * and msgDragOut frames return it to where it began. arg1 holds the animation's start point
     * and arg2 the frame's x.
     */
    private final int msgDragIn = 0x234;
    private final int msgDragOut = 0x235;
    private boolean sliding = false;
    private float downX = 0;
    private int targetX = 0;
    private int currentX = 0;
    private boolean dragRight = false;
    private boolean dragged = false;
    private boolean multiTouch = false;
    /**
     * Events counted since the last ACTION_DOWN. The first eight of each gesture are consumed
     * without sliding or zooming, and onFling treats a gesture that ends within them as a quick
     * flick.
     */
    private int touchCount = 0;
    /**
     * Each frame recomputes maskRect and progress from arg2 alone. When arg2 reaches or passes an
     * edge, it clears sliding and sends the closing callbacks.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case msgDragIn:
                    // Direction comes from comparing arg1 with arg2: a start left of the frame
                    // means the mask edge is moving right.
                    int targetX = msg.arg2;
                    int currentX = msg.arg1;
                    if (currentX < targetX) {//由涂黑区域，变小
                        if (targetX >= getRight()) {
                            sliding = false;
                            if (slideListener != null) {
                                slideListener.onSlideMove(true, 1.0);
                                slideListener.onSlideFinished();
                            }
                        } else {

                            int left = getLeft();
                            // Progress is measured from the view's left edge: with left 0 and
                            // width 1000, a frame at 400 gives 0.4 and a mask from 0 to 400.
                            double p = (targetX - left + 0f) / getWidth();
                            if (progress != p) {
                                progress = p;
                                maskRect.set(left, getTop(), targetX, getBottom());
                                if (slideListener != null) {
                                    slideListener.onSlideMove(true, progress);
                                }
                            }

                        }
                        invalidate();
                    } else if (currentX != targetX) {
                        if (targetX <= getLeft()) {
                            sliding = false;
                            if (slideListener != null) {
                                slideListener.onSlideMove(false, 0.0);
                                slideListener.onSlideFinished();
                            }
                        } else {
                            // Moving left, the mask spans from the frame to the right edge, so x
                            // 700 on a 1000-wide view gives progress 0.7.
                            double p = (targetX + 0f) / getWidth();
                            if (progress != p) {
                                progress = p;
                                maskRect.set(targetX, getTop(), getRight(), getBottom());
                                if (slideListener != null) {
                                    slideListener.onSlideMove(false, progress);
                                }
                            }

                        }
                        invalidate();
                    }

                    break;
                case msgDragOut:
                    // These assign the locals declared in the msgDragIn case, whose scope is the
                    // whole switch block, not the fields with the same names.
                    targetX = msg.arg2;
                    currentX = msg.arg1;
                    if (currentX < targetX) {//由涂黑区域，变小
                        if (targetX >= getRight()) {
                            sliding = false;
                            if (slideListener != null) {
                                slideListener.onAnimationChanged(true, 1.0);
                                slideListener.onSlideClosed();
                            }
                        } else {
                            // On the return path the covered side is the opposite of msgDragIn's
                            // for the same direction: moving right, the mask shrinks from the
                            // frame to the right edge.
                            maskRect.set(targetX, getTop(), getRight(), getBottom());
                            double p = (targetX - getLeft() + 0f) / getWidth();
                            if (progress != p) {
                                progress = p;
                                if (slideListener != null) {
                                    slideListener.onAnimationChanged(true, progress);
                                }
                            }
                        }
                        invalidate();
                    } else {
                        if (targetX <= getLeft()) {
                            sliding = false;
                            if (slideListener != null) {
                                slideListener.onAnimationChanged(false, 0.0);
                                slideListener.onSlideClosed();
                            }
                        } else {
                            maskRect.set(getLeft(), getTop(), targetX, getBottom());
                            double p = (targetX + 0f) / getWidth();
                            if (progress != p) {
                                progress = p;
                                if (slideListener != null) {
                                    slideListener.onAnimationChanged(false, progress);
                                }
                            }
                        }
                        invalidate();
                    }

                    break;
            }
        }
    };

    public GlTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setAntiAlias(true);
        maskPaint.setColor(getResources().getColor(R.color.transparent_black));

        // The focus marker is added as child 0 with width and height 0, and the gesture handler
        // drives it through show and reset.
        focusView = new FocuView(context, null);
        addView(focusView, 0, 0);
        gestureDetector = new GestureDetector(context, new GestureHandler());
        // A FrameLayout normally skips onDraw; without this the mask would never be painted.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn in onDraw, so the mask sits beneath child views such as the focus marker. An empty
        // maskRect draws nothing.
        canvas.drawRect(maskRect, maskPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (gestureDetector != null) {
            // The detector sees each event before the slide logic, so on the final ACTION_UP
            // onFling has already set flinged by the time the release threshold is chosen.
            gestureDetector.onTouchEvent(ev);
        }
        int action = ev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            touchCount = 0;
            if (allowSlide) {
                flinged = false;
                downX = ev.getX();
                sliding = false;
                // Ends a running animation so the new touch starts from rest. Pending msgDragIn
                // steps are dropped first, so the final frame that end() sends still completes
                // the slide; an animation that already ended is not ended (and reported) again.
                handler.removeMessages(msgDragIn);
                if (animator != null && animator.isStarted()) {
                    animator.end();
                    animator = null;
                }

            }
        }
        touchCount++;
        if (touchCount == 9) {//multi-touch is decided only after several events
            // Only the ninth event's pointer count decides. A finger added later in the gesture is
            // not noticed, and the flag lasts until ACTION_UP or ACTION_CANCEL clears it.
            multiTouch = MotionEventCompat.getPointerCount(ev) > 1;
        }
        if (touchCount < 9) {
            return true;
        }
        if (multiTouch) {
            if (null != cameraZoomHandler) {
                cameraZoomHandler.onTouch(ev);
            }
        } else if (allowSlide) {
            if (action == MotionEvent.ACTION_MOVE) {
                float moveX = ev.getX();
                // A 10-pixel dead zone in either direction keeps small jitters from starting a
                // slide. Reversing direction clears sliding, so onSlideStart fires again for the
                // new side.
                if (moveX - downX > 10) {//向右滑动
                    if (!dragRight) {
                        sliding = false;
                        dragRight = true;
                    }

                    int left = getLeft();
                    offset = (int) (moveX - downX);
                    // Example: width 1000 and a finger 300 px right of downX give offset 300,
                    // progress 0.3 and a mask from left to left+300. targetX becomes the right
                    // edge, the point a completed slide animates to.
                    double p = (offset + 0f) / getWidth();

                    if (progress != p) {
                        progress = p;
                        currentX = offset;
                        maskRect.set(left, getTop(), left + offset, getBottom());
                        targetX = getRight();
                        if (!sliding) {//刚刚开始滑动
                            sliding = true;
                            if (null != slideListener) {
                                slideListener.onSlideStart(dragRight, progress);
                            }
                        } else if (null != slideListener) {
                            slideListener.onSlideMove(dragRight, progress);
                        }
                        invalidate();
                    }
                } else if (downX - moveX > 10) {//向左滑动
                    if (dragRight) {
                        sliding = false;
                        dragRight = false;
                    }
                    targetX = getLeft();
                    offset = (int) (downX - moveX);
                    // Leftward progress counts down from 1: a 300-px drag on a 1000-wide view
                    // gives 0.7, currentX 700 and a mask from 700 to the right edge.
                    double p = 1.0 - (offset + 0.0) / getWidth();
                    if (progress != p) {
                        progress = p;
                        currentX = getWidth() - offset;
                        maskRect.set(currentX, getTop(), getRight(), getBottom());
                        if (!sliding) {//刚刚开始滑动
                            sliding = true;
                            if (null != slideListener) {
                                slideListener.onSlideStart(dragRight, progress);
                            }
                        } else if (null != slideListener) {
                            slideListener.onSlideMove(dragRight, progress);
                        }
                        invalidate();
                    }
                }
            } else if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                float end = Math.abs(ev.getX() - downX);
                // After a fling, one fifth of the width is enough to complete the slide; otherwise
                // more than half is needed. With width 1000, an unflung 600-px drag animates on to
                // targetX, while 400 px animates back.
                if ((flinged && end >= getWidth() / 5) || (!flinged && end > getWidth() / 2)) {
                    if (sliding) {
                        animate(currentX, targetX, true);
                    }
                } else {
                    if (sliding) {
                        if (dragRight) {
                            // Reverting sends the edge back to where the drag began: 0 for a
                            // rightward drag, the right edge for a leftward one.
                            targetX = 0;
                        } else {
                            targetX = getRight();
                        }
                        animate(currentX, targetX, false);
                    }
                }

                focusView.reset();
            }
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Cleared only when the gesture ends, so zoom routing holds for the rest of a
            // multi-finger gesture.
            multiTouch = false;
        }
        return true;
    }

    /**
     * Animates the mask edge linearly from pointStart to pointEnd over 200 ms. The animator is
     * kept in a field so ACTION_DOWN can end it. snap selects msgDragIn frames; otherwise
     * msgDragOut frames are sent.
     */
    private void animate(int pointStart, int pointEnd, final boolean snap) {
        animator = ValueAnimator.ofInt(pointStart, pointEnd);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {

                int value = (Integer) animation.getAnimatedValue();

                if (snap) {
                    // Removing any pending frame of the same kind first keeps only the newest
                    // position queued, so a busy main thread skips frames instead of replaying
                    // stale ones.
                    handler.removeMessages(msgDragIn);
                    handler.obtainMessage(msgDragIn, pointStart, value).sendToTarget();
                } else {
                    handler.removeMessages(msgDragOut);
                    if (pointStart < pointEnd) {
                        // Return frames are shifted one pixel further in the direction of travel,
                        // so the last frame lands one past pointEnd, e.g. getRight()+1 when moving
                        // right, which meets the handler's edge test.
                        handler.obtainMessage(msgDragOut, pointStart, value + 1).sendToTarget();
                    } else {
                        handler.obtainMessage(msgDragOut, pointStart, value - 1).sendToTarget();
                    }
                }
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(200);
        animator.start();
    }

    public void setSlideListener(SlideListener l) {
        slideListener = l;
    }

    public void setCameraZoomHandler(ICameraZoomHandler zoomHandler) {
        cameraZoomHandler = zoomHandler;
    }

    /**
     * Callbacks in slide order: onSlideStart on the first move past the dead zone, then
     * onSlideMove. If the release completes the slide, more onSlideMove frames end with
     * onSlideFinished; otherwise onAnimationChanged frames end with onSlideClosed. The boolean
     * tells whether the mask edge is moving right.
     */
    public interface SlideListener {
        void onSlideStart(boolean right, double progress);

        void onSlideMove(boolean right, double progress);

        void onSlideFinished();

        void onFlingLeft();

        void onFlingRight();

        void onAnimationChanged(boolean right, double progress);

        void onSlideClosed();

        void onDoubleTap(MotionEvent e);

        void onSingleTap(MotionEvent e);
    }

    private class GestureHandler extends GestureDetector.SimpleOnGestureListener {

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            flinged = true;
            // Only a gesture that ends within its first eight events counts here. A longer fling
            // is settled by the ACTION_UP threshold in onTouchEvent, with flinged already set.
            if (touchCount < 9) {
                if (allowSlide) {
                    if (e1.getX() < e2.getX()) {//right drag
                        // A quick flick runs a full-width snap from one edge to the other,
                        // whatever the drag distance.
                        animate(0, getRight(), true);
                    } else {//left drag
                        animate(getRight(), 0, true);

                    }
                } else {
                    if (e1.getX() < e2.getX()) {//right fling
                        slideListener.onFlingRight();
                    } else {//left fling
                        slideListener.onFlingLeft();
                    }
                }
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent ev) {
            if (slideListener != null) {
                slideListener.onSingleTap(ev);
            }
            // When RecorderCore.isFaceFront() is true, the tap still reaches the listener but no
            // focus marker is shown.
            if (RecorderCore.isFaceFront()) {
                return super.onSingleTapUp(ev);
            }

            int x = (int) ev.getX();
            int y = (int) ev.getY();
            int h = getHeight();
            int dimen = getResources().getDimensionPixelSize(R.dimen.text_size_20);
            // show the focus indicator only inside the allowed tap area
            if (x < getWidth() - CoreUtils.dpToPixel(70)) {
                if (y > CoreUtils.dpToPixel(55) && y < h - dimen) {
                    focusView.show(x, y);
                }
            }

            return super.onSingleTapUp(ev);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // onSingleTapUp also fires for the first tap of a double tap, so this clears any
            // marker that tap showed.
            focusView.reset();
            return true;
        }


        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            focusView.reset();
            // Called for the second tap's down, moves and up; the listener hears the down alone.
            if (slideListener != null && e.getAction() == MotionEvent.ACTION_DOWN) {
                slideListener.onDoubleTap(e);
            }
            return super.onDoubleTapEvent(e);
        }
    }
}
