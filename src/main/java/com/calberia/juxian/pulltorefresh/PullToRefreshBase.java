/*
 * Wraps a scrolling child and turns a vertical drag at either end into a refresh request.
 * onInterceptTouchEvent claims the gesture once it passes the touch slop in a direction the mode
 * permits, and only when the subclass reports its view is at that end. onTouchEvent then sizes the
 * header or footer loading layout to half the drag, and on a release past 60 dp calls
 * startRefreshing. While mRefreshing is set no new pull can start; onRefreshComplete clears it and
 * collapses both layouts.
 */
package com.calberia.juxian.pulltorefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉刷新/上拉加载: wraps a scrolling view. Pulling down at its top (PULL_FROM_START) or up at
 * its end (PULL_FROM_END) past a threshold and letting go refreshes: the loading layout stays
 * shown and the listener is called with getCurrentMode() telling which end, until
 * onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends FrameLayout {

    public enum Mode {
        PULL_FROM_START, PULL_FROM_END, BOTH;

        /**
         * BOTH permits either end, and each of the other two permits only itself:
         * PULL_FROM_START.permits(PULL_FROM_END) is false.
         */
        boolean permits(Mode end) {
            return this == BOTH || this == end;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The labels shown at one end: while pulling, once a release would refresh, while refreshing. */
    public static class LoadingLayout extends TextView {
        String pullLabel = "下拉刷新";
        String releaseLabel = "松开更新";
        String refreshingLabel = "更新中...";

        public LoadingLayout(Context context) {
            super(context);
            setGravity(Gravity.CENTER);
            setTextColor(Color.GRAY);
            setText(pullLabel);
            // Zero height hides the layout until a pull or a refresh gives it a height through
            // setShownHeight, which reuses these params.
            setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        }

        void setShownHeight(int height) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            lp.height = height;
            setLayoutParams(lp);
        }
    }

    /** Sets labels on the loading layouts it was made for. */
    public static class LoadingLayoutProxy {
        /**
         * Filled by getLoadingLayoutProxy with the header, the footer, both or neither.
         */
        private final List<LoadingLayout> layouts = new ArrayList<LoadingLayout>();

        /**
         * The pull label is the idle text, so it is shown at once. The release and refreshing
         * labels are only stored until they next apply.
         */
        public void setPullLabel(String label) {
            for (LoadingLayout l : layouts) {
                l.pullLabel = label;
                l.setText(label);
            }
        }

        public void setReleaseLabel(String label) {
            for (LoadingLayout l : layouts) l.releaseLabel = label;
        }

        public void setRefreshingLabel(String label) {
            for (LoadingLayout l : layouts) l.refreshingLabel = label;
        }
    }

    protected final T mRefreshableView;
    protected final LoadingLayout mHeaderLayout;
    protected final LoadingLayout mFooterLayout;
    private final int mTouchSlop;
    private final int mThreshold;
    private Mode mMode = Mode.BOTH;
    private Mode mCurrentMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mOnRefreshListener;
    private boolean mRefreshing;
    private boolean mPulling;
    private float mDownY;
    private int mPullDistance;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 60 dp in pixels, e.g. 180 px at density 3.0. It is both the release distance and the
        // height of a refreshing layout.
        mThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);
        mHeaderLayout = new LoadingLayout(context);
        mFooterLayout = new LoadingLayout(context);
        // Called from this constructor, before the subclass's own field initializers have run. The
        // header and footer already exist because they are created first.
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Makes the wrapped view and places the header and footer loading layouts in it. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final Mode getCurrentMode() {
        return mCurrentMode;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public final LoadingLayoutProxy getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        LoadingLayoutProxy proxy = new LoadingLayoutProxy();
        if (includeStart) proxy.layouts.add(mHeaderLayout);
        if (includeEnd) proxy.layouts.add(mFooterLayout);
        return proxy;
    }

    /** Shows the header refreshing and calls the listener, as a pull-down would. */
    public final void setRefreshing(boolean doScroll) {
        // A call while already refreshing does nothing, so the listener is not called twice.
        if (!mRefreshing) {
            startRefreshing(Mode.PULL_FROM_START);
        }
    }

    public final void onRefreshComplete() {
        mRefreshing = false;
        reset(mHeaderLayout);
        reset(mFooterLayout);
    }

    private void reset(LoadingLayout layout) {
        layout.setShownHeight(0);
        layout.setText(layout.pullLabel);
    }

    private LoadingLayout layoutFor(Mode mode) {
        return mode == Mode.PULL_FROM_START ? mHeaderLayout : mFooterLayout;
    }

    private void startRefreshing(Mode mode) {
        mRefreshing = true;
        // Set before the listener runs, so getCurrentMode() tells it which end was pulled.
        mCurrentMode = mode;
        LoadingLayout layout = layoutFor(mode);
        layout.setShownHeight(mThreshold);
        layout.setText(layout.refreshingLabel);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While refreshing, every touch goes to the child, so no second pull can begin.
        if (mRefreshing) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                // Each gesture starts unclaimed.
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Measured from the down point, so the slop applies to the total travel: with a 24
                // px slop, a move 30 px below the down point at the top starts a pull-down.
                float dy = event.getY() - mDownY;
                if (dy > mTouchSlop && mMode.permits(Mode.PULL_FROM_START) && isReadyForPullStart()) {
                    mCurrentMode = Mode.PULL_FROM_START;
                    mPulling = true;
                } else if (dy < -mTouchSlop && mMode.permits(Mode.PULL_FROM_END) && isReadyForPullEnd()) {
                    mCurrentMode = Mode.PULL_FROM_END;
                    mPulling = true;
                }
                break;
        }
        // Returning true takes the rest of the gesture from the child and routes it to
        // onTouchEvent.
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A gesture no child takes (over an empty list's empty view) comes here: it may start a pull too.
        if (!mPulling && !mRefreshing && event.getAction() != MotionEvent.ACTION_UP) {
            // Runs the event through the same checks. A DOWN is accepted too, so this gesture's
            // later MOVE events keep arriving here.
            return onInterceptTouchEvent(event) || event.getAction() == MotionEvent.ACTION_DOWN;
        }
        if (!mPulling) return false;
        LoadingLayout layout = layoutFor(mCurrentMode);
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Half the finger's travel, as resistance.
                mPullDistance = (int) Math.abs(event.getY() - mDownY) / 2;
                layout.setShownHeight(mPullDistance);
                layout.setText(mPullDistance >= mThreshold ? layout.releaseLabel : layout.pullLabel);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mPulling = false;
                // CANCEL never refreshes, even past the threshold. UP uses the distance from the
                // last MOVE.
                if (event.getAction() == MotionEvent.ACTION_UP && mPullDistance >= mThreshold) {
                    startRefreshing(mCurrentMode);
                } else {
                    reset(layout);
                }
                // Zeroed so the next gesture does not inherit this one's distance.
                mPullDistance = 0;
                return true;
        }
        return true;
    }
}
