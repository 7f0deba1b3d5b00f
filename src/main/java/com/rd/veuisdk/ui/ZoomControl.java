/*
 * Abstract zoom button bar that turns press actions (0 zoom in, 1 zoom out, 2 stop) into
 * ZoomListener callbacks. In discrete mode performAction steps currentZoom by zoomStep and reposts
 * itself through the handler every 1000/maxZoom ms until stopZoom; in continuous mode it only
 * reports a direction to the listener. Subclasses must assign zoomInView, zoomOutView and
 * zoomIndicator before stopZoom or setActivated runs.
 */
package com.rd.veuisdk.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.rd.lib.ui.Rotatable;
import com.rd.lib.ui.RotateImageView;

/**
 * The zoom control.
 */
public abstract class ZoomControl extends RelativeLayout implements Rotatable {
    /**
     * Repeats the last pressed action with initial false, so it never cancels itself.
     */
    protected final Runnable autoRepeatRunnable = new Runnable() {
        @Override
        public void run() {
            performAction(pendingAction, false);
        }
    };
    protected int maxZoom;
    protected int currentZoom;
    protected int orientation;
    protected ImageView zoomInView;
    protected ImageView zoomOutView;
    protected ImageView zoomIndicator;
    /**
     * Last requested action; a repeated initial press of the same action is ignored.
     */
    private int pendingAction;
    private ZoomListener zoomListener;
    private int zoomStep = 1;
    private boolean mContinuous;
    /**
     * Bound to the constructing thread, on which the repeat runnable runs.
     */
    private Handler handler = new Handler();

    public ZoomControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void stopZoom() {
        zoomOutView.setPressed(false);
        notifyStop();
        // Continuous mode never posts repeats, so there is nothing to cancel there.
        if (!mContinuous) {
            handler.removeCallbacks(autoRepeatRunnable);
        }
    }

    /**
     * Sets max zoom value.
     *
     * @param maxZoom maximal zoom value.
     */
    public void setMaxZoom(int maxZoom) {
        this.maxZoom = maxZoom;
        requestLayout();
    }

    /**
     * Sets zoom listener.
     *
     * @param listener the zoom listener.
     */
    public void setZoomListener(ZoomListener listener) {
        zoomListener = listener;
    }

    /**
     * Sets zoom value.
     *
     * @param zoom the zoom value.
     */
    public void setZoom(int zoom) {
        // Only validates and stores the value; the listener is not notified.
        if (zoom < 0 || zoom > maxZoom) {
            throw new IllegalArgumentException("Invalid zoom value:" + zoom);
        }
        currentZoom = zoom;
        invalidate();
    }

    /**
     * Sets whether continuous zoom is enabled.
     *
     * @param enabled the value.
     */
    public void setContinuous(boolean enabled) {
        mContinuous = enabled;
    }

    private boolean zoomIn() {
        // Returns false at the limit without calling the listener.
        return currentZoom == maxZoom ? false
                : applyZoom(currentZoom + zoomStep);
    }

    private boolean zoomOut() {
        return currentZoom == 0 ? false : applyZoom(currentZoom - zoomStep);
    }

    private void notifyStop() {
        if (mContinuous && zoomListener != null) {
            zoomListener.onContinuousZoom(2);
        }
    }

    private void performAction(int action, boolean initial) {
        // Ignoring the same action re-pressed keeps the running repeat chain from restarting.
        if (pendingAction == action && initial) {
            return;
        }
        if (initial) {
            handler.removeCallbacks(autoRepeatRunnable);
        }
        pendingAction = action;
        switch (action) {
            case 0:
                zoomIn();
                break;
            case 1:
                zoomOut();
                break;
            case 2:
                notifyStop();
                break;
        }
        if (mContinuous) {
            return;
        }
        // repeat the same action again after a while
        handler.postDelayed(autoRepeatRunnable, 1000 / maxZoom);
    }

    protected void setZoomPercent(double percent) {
        // Converts a fraction to a zoom step: maxZoom 30 and 0.5 give 15.
        int newZoom = (int) (maxZoom * percent);
        if (currentZoom != newZoom) {
            applyZoom(newZoom);
        }
    }

    private boolean applyZoom(int newZoom) {
        // With no listener nothing changes, but callers still get true.
        if (zoomListener == null) {
            return true;
        }
        if (mContinuous) {
            // Continuous mode sends only the direction, skipped at the matching limit, and leaves
            // currentZoom unchanged.
            int action = newZoom < currentZoom ? 1 : 0;
            if (action == 0 && currentZoom != maxZoom
                    || action == 1 && currentZoom != 0) {
                zoomListener.onContinuousZoom(action);
            }
            return true;
        }
        // Clamped to 0..maxZoom before the listener sees it.
        if (newZoom > maxZoom) {
            newZoom = maxZoom;
        }
        if (newZoom < 0) {
            newZoom = 0;
        }
        zoomListener.onZoomChanged(newZoom);
        currentZoom = newZoom;
        return true;
    }

    @Override
    public void setOrientation(int orientation) {
        this.orientation = orientation;
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child instanceof RotateImageView) {
                ((RotateImageView) child).setOrientation(orientation);
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void setActivated(boolean activated) {
        // Below API 11 the call is ignored entirely.
        if (Build.VERSION.SDK_INT >= 11) {
            super.setActivated(activated);
            zoomInView.setActivated(activated);
            zoomIndicator.setActivated(activated);
        }
    }

    public interface ZoomListener {
        /**
         * Called when zoom value changed.
         *
         * @param zoom the zoom value.
         */
        void onZoomChanged(int zoom);

        /**
         * Called for continuous zoom operation.
         *
         * @param action 0 for zoom in, 1 for zoom out and 2 for stop.
         */
        void onContinuousZoom(int action);
    }
}
