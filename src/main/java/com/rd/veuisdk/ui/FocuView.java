/*
 * A circular focus marker: show() centres it on a given point, fades it in and hides it after 800
 * ms, and reset() hides it at once. It is positioned through FrameLayout.LayoutParams margins. The
 * same hideRunnable instance is posted and removed, so each call can cancel the pending hide.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.rd.lib.utils.CoreUtils;
import com.rd.veuisdk.R;

/**
 * 对焦框
 * 
 */
class FocuView extends View
{
    private boolean visible = false;
    private int size = 25;
    private int x;
    private int y;
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideView();
        }
    };

    private Paint paint = new Paint();

    public FocuView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        paint.setColor(getResources().getColor(R.color.transparent_white));
        // 35 dp in pixels, the view's width and height.
        size = CoreUtils.dpToPixel(35);
        paint.setStrokeWidth(2f);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * 显示View
     */
    void show(int x, int y)
    {
        this.x = x;
        this.y = y;
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size);
        // Centres the square on the point: with a 70 px size, a tap at (200, 300) gives margins
        // (165, 265).
        layoutParams.leftMargin = this.x - size / 2;
        layoutParams.topMargin = this.y - size / 2;

        layoutParams.rightMargin = 0;
        layoutParams.bottomMargin = 0;
        setLayoutParams(layoutParams);
        startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.alpha_in));
        setVisibility(View.VISIBLE);

        // Cancelling first means repeated taps restart the 800 ms countdown instead of leaving an
        // earlier hide pending.
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, 800);
    }

    void reset()
    {
        removeCallbacks(hideRunnable);
        hideView();
    }

    /**
     * 隐藏
     */
    private void hideView()
    {
        // Only a visible view is hidden, so a second call does not replay the fade-out.
        if (getVisibility() == View.VISIBLE)
        {
            setVisibility(View.GONE);
            startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.alpha_out));
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // The outer radius is one pixel short of half the size, so the 2 px stroke, centred on the
        // circle, stays inside the view.
        canvas.drawCircle(size / 2, size / 2, size / 2 - 1, paint);
        // The inner ring has a fixed 15 px radius and the outer ring fills the view.
        canvas.drawCircle(size / 2, size / 2, 15, paint);
    }

}
