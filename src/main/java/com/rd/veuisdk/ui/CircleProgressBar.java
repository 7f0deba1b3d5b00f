/*
 * Draws a circular progress indicator from two drawables. In determinate mode the progress
 * drawable is drawn dimmed as a backdrop. It is then drawn again at full colour into an offscreen
 * mask bitmap, where a pie wedge is cut away so only the filled sector keeps its colour. In
 * indeterminate mode the indeterminate drawable is shown instead: it is started as an Animatable,
 * or its level is driven by a looping alpha animation that onDraw samples each frame. setProgress
 * turns progress into the cut-away sweep, setIndeterminate swaps the shown drawable and rebuilds
 * the mask, and the window and visibility callbacks start and stop the animation.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;

import com.rd.veuisdk.R;

public class CircleProgressBar extends View {
    /**
     * While true, postInvalidate does nothing; init sets it around attribute parsing so the
     * setters it calls do not each post a redraw.
     */
    private boolean suppressInvalidate;
    private Drawable indeterminateDrawable, progressDrawable, currentDrawable;
    private boolean indeterminate;
    private AlphaAnimation alphaAnimation;
    private Transformation transformation;
    private Interpolator interpolator;
    private long lastInvalidateTime;
    private RectF arcRect;
    /**
     * Degrees erased from the mask, measured back from the top of the circle; stays -1 until the
     * first setProgress.
     */
    private int sweepAngle = -1;
    private int maxProgress = defaultMax;
    private Paint clearPaint;
    private static int defaultMax = 100;
    private int progress;
    private boolean startAnimationPending;
    private Canvas maskCanvas;
    private Bitmap maskBitmap;
    /**
     * Multiplies each colour channel by dark gray and adds a small offset, dimming the progress
     * drawable into the unfilled backdrop.
     */
    private static final ColorFilter GRAY_FILTER = new LightingColorFilter(Color.DKGRAY, 0x010101);
    /**
     * Set while onDraw changes the indeterminate drawable's level, so invalidateDrawable ignores
     * any callback that change triggers instead of scheduling another frame.
     */
    private boolean settingLevel;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        clearPaint = new Paint();
        clearPaint.setStyle(Paint.Style.FILL);
        clearPaint.setAntiAlias(true);
        clearPaint.setColor(Color.TRANSPARENT);
        // CLEAR mode makes every pixel this paint covers fully transparent, which is how the
        // unfilled wedge is cut out of the mask.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        if (attrs != null) {
            suppressInvalidate = true;
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExtCircleProgressBar);
            progressDrawable = a.getDrawable(R.styleable.ExtCircleProgressBar_extprogressDrawable);

            if (progressDrawable != null) {
                setProgressDrawable(progressDrawable);
            }
            indeterminateDrawable = a.getDrawable(R.styleable.ExtCircleProgressBar_extindetermiateDrawable);

            if (indeterminateDrawable != null) {
                if (indeterminateDrawable instanceof BitmapDrawable) {
                    indeterminateDrawable = new BitmapDrawableWrapper(BitmapDrawableWrapper.getBitmap(indeterminateDrawable), getResources());
                }

                setIndeterminateDrawable(indeterminateDrawable);
            }
            // Also matters when the attribute is false: with no mask yet, setIndeterminate(false)
            // still runs and builds the mask from the progress drawable.
            setIndeterminate(a.getBoolean(R.styleable.ExtCircleProgressBar_extindetermiate, false));
            suppressInvalidate = false;
            a.recycle();
        }
    }

    public void setProgressDrawable(Drawable d) {

        if (d != null) {
            d.setCallback(this);
            requestLayout();
        }

        progressDrawable = d;

        // The drawable only becomes the one shown when the bar is in the matching mode; otherwise
        // it is stored until setIndeterminate switches modes.
        if (!indeterminate) {
            currentDrawable = d;
            postInvalidate();
        }
    }

    public void setIndeterminateDrawable(Drawable d) {
        if (d != null) {
            d.setCallback(this);
        }

        indeterminateDrawable = d;

        if (indeterminate) {
            currentDrawable = d;
            postInvalidate();
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable d = currentDrawable;

        if (d != null) {
            canvas.save();
            // Padding is applied by translating, because the drawable bounds set in onSizeChanged
            // start at the origin of the content area.
            canvas.translate(getPaddingLeft(), getPaddingTop());

            if (!indeterminate) {
                // First pass: the whole drawable, dimmed, shows as the empty track beneath the
                // filled sector.
                d.setColorFilter(GRAY_FILTER);
                d.draw(canvas);
                d.clearColorFilter();
                if (maskBitmap != null) {
                    // Starts the mask empty each frame, so pixels left from the previous frame do
                    // not blend with this one.
                    maskBitmap.eraseColor(Color.TRANSPARENT);
                } else {
                    // A bar placed from code has no mask yet; it is made from its progress drawable.
                    setIndeterminate(false);
                }
                if (d != null) {
                    d.draw(maskCanvas);
                }
                // The erased wedge ends at 270 degrees (the top) and reaches sweepAngle degrees
                // back from it, leaving the filled sector running clockwise from the top. With
                // progress 25 of 100 the sweep is 270 and the wedge starts at 0 degrees (three
                // o'clock), so only the quarter from twelve to three o'clock keeps its colour.
                maskCanvas.drawArc(arcRect, 270 - sweepAngle, sweepAngle, true, clearPaint);
                canvas.drawBitmap(maskBitmap, 0, 0, null);
            } else {
                final long drawingTime = getDrawingTime();

                if (alphaAnimation != null) {
                    // The alpha animation only serves as a clock: its 0 to 1 value over four
                    // seconds is mapped to drawable levels 0 to 10000.
                    alphaAnimation.getTransformation(drawingTime, transformation);
                    float scale = transformation.getAlpha();

                    try {
                        settingLevel = true;
                        d.setLevel((int) (scale * 10000.0f));
                    } finally {
                        settingLevel = false;
                    }

                    // Redraws are throttled. A new frame is scheduled 200 ms ahead only if at
                    // least 200 ms have passed since the last one was scheduled.
                    if ((SystemClock.uptimeMillis() - lastInvalidateTime) >= 200) {
                        lastInvalidateTime = SystemClock.uptimeMillis();
                        postInvalidateDelayed(200);
                    }
                }

                d.draw(canvas);
            }
            canvas.restore();

            // An Animatable is started here rather than in startAnimation, once the view is
            // actually being drawn.
            if (startAnimationPending && d instanceof Animatable) {
                ((Animatable) d).start();
                startAnimationPending = false;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = currentDrawable;
        int dw = 0;
        int dh = 0;

        if (d != null) {
            if (d != null) {
                // Each dimension is at least 50 pixels plus padding; without a drawable, only the
                // padding is requested.
                dw = Math.max(50, d.getIntrinsicWidth());
                dh = Math.max(50, d.getIntrinsicHeight());
            }
        }

        int w = dw + getPaddingLeft() + getPaddingRight();
        int h = dh + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    public synchronized void setMaxProgress(int maxProgress) {

        // Zero or negative maximums are ignored, which also keeps the division in setProgress from
        // dividing by zero.
        if (maxProgress > 0) {

            if (this.maxProgress != maxProgress) {
                this.maxProgress = maxProgress;
                // Re-clamps the stored progress and recomputes the sweep against the new maximum.
                setProgress(progress);
            }
        }
    }

    public synchronized void setProgress(int progress) {
        this.progress = progress;

        if (this.progress > maxProgress) {
            this.progress = maxProgress;
        } else if (this.progress < 0) {
            this.progress = 0;
        }

        // Sweep of the unfilled part, truncated to whole degrees. With max 100, progress 0 gives
        // 360 (all erased), progress 100 gives 0, and progress 33 gives 67*360/100 = 241.
        int value = ((maxProgress - this.progress) * 360) / maxProgress;

        // Skips the redraw when the angle is unchanged, as happens with small steps on a large
        // maximum.
        if (value != sweepAngle) {
            sweepAngle = value;
            invalidate();
        }
    }

    public synchronized void setIndeterminate(boolean indeterminate) {

        // A switch to determinate mode is also forced when no mask exists yet, so the mask can be
        // built lazily on the first determinate draw.
        if (indeterminate != this.indeterminate || !indeterminate && maskBitmap == null) {
            this.indeterminate = indeterminate;

            if (indeterminate) {
                currentDrawable = indeterminateDrawable;
                startAnimation();
            } else {
                currentDrawable = progressDrawable;

                if (maskBitmap != null) {
                    maskBitmap.recycle();
                    maskBitmap = null;
                }
                // The mask and arc rectangle use the progress drawable's intrinsic size, not the
                // view size, so the wedge is measured over that area.
                maskBitmap = Bitmap.createBitmap(currentDrawable.getIntrinsicWidth(), currentDrawable.getIntrinsicHeight(),
                        Bitmap.Config.ARGB_8888);
                maskCanvas = new Canvas(maskBitmap);
                arcRect = new RectF(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
                stopAnimation();
            }
        }
    }

    @Override
    public void setVisibility(int v) {

        // Repeated calls with the same value are ignored, so the animation is not restarted.
        if (getVisibility() != v) {
            super.setVisibility(v);

            if (indeterminate) {

                if (v == GONE || v == INVISIBLE) {
                    stopAnimation();
                } else {
                    startAnimation();
                }
            }
        }
    }

    @Override
    public void postInvalidate() {

        if (!suppressInvalidate) {
            super.postInvalidate();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (indeterminate) {
            startAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (indeterminate) {
            stopAnimation();
        }
    }

    @Override
    public void invalidateDrawable(Drawable dr) {

        if (!settingLevel) {

            if (verifyDrawable(dr)) {
                // Drawable bounds are relative to the content area, so scroll and padding are
                // added to map them into view coordinates.
                final Rect dirty = dr.getBounds();
                final int scrollX = getScrollX() + getPaddingLeft();
                final int scrollY = getScrollY() + getPaddingTop();
                invalidate(dirty.left + scrollX, dirty.top + scrollY, dirty.right + scrollX, dirty.bottom + scrollY);
            } else {
                super.invalidateDrawable(dr);
            }
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        int[] state = getDrawableState();

        // The view's pressed or focused state is forwarded to both drawables, including the one
        // not currently shown.
        if (progressDrawable != null && progressDrawable.isStateful()) {
            progressDrawable.setState(state);
        }

        if (indeterminateDrawable != null && indeterminateDrawable.isStateful()) {
            indeterminateDrawable.setState(state);
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == progressDrawable || who == indeterminateDrawable || super.verifyDrawable(who);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Both drawables are sized to fill the view minus its padding.
        int right = w - getPaddingRight() - getPaddingLeft();
        int bottom = h - getPaddingBottom() - getPaddingTop();

        if (indeterminateDrawable != null) {
            indeterminateDrawable.setBounds(0, 0, right, bottom);
        }

        if (progressDrawable != null) {
            progressDrawable.setBounds(0, 0, right, bottom);
        }
    }

    void startAnimation() {

        // A view that is not visible does not start the animation; setVisibility starts it again
        // when the view becomes visible.
        if (getVisibility() != VISIBLE) {
            return;
        }

        if (indeterminateDrawable instanceof Animatable) {
            // Starting is deferred: onDraw starts the drawable on the next frame.
            startAnimationPending = true;
            invalidate();
        } else {

            if (interpolator == null) {
                interpolator = new LinearInterpolator();
            }
            if (transformation != null) {
                transformation.clear();
            }
            if (alphaAnimation != null) {
                alphaAnimation.reset();
                alphaAnimation = null;
            }
            transformation = new Transformation();
            alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setRepeatMode(Animation.RESTART);
            alphaAnimation.setRepeatCount(Animation.INFINITE);
            alphaAnimation.setDuration(4000);
            alphaAnimation.setInterpolator(interpolator);
            // START_ON_FIRST_FRAME makes the animation's clock begin at the first
            // getTransformation call in onDraw.
            alphaAnimation.setStartTime(Animation.START_ON_FIRST_FRAME);
            postInvalidate();
        }
    }

    private void stopAnimation() {
        // Clearing the animation makes onDraw skip level updates and stop scheduling frames.
        alphaAnimation = null;
        transformation = null;

        if (indeterminateDrawable instanceof Animatable) {
            ((Animatable) indeterminateDrawable).stop();
            startAnimationPending = false;
        }
    }

}
