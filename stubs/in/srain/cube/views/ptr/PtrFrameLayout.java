/*
 * Stand-in for the pull-to-refresh layout of cube ultra-ptr's load-more fork, which no registry serves:
 * written from the app's calls. It holds an optional header (the first of two or more children), the
 * content and an optional footer (a third child); any other child is laid out over the content. A pull
 * down that the handler's checkCanDoRefresh allows moves the content by the distance over the resistance;
 * released past the header's height times the ratio (or on reaching it, with pull-to-refresh on) it calls
 * onRefreshBegin. A pull up that a PtrDefaultHandler2's checkCanDoLoadMore allows does the same with the
 * footer and onLoadMoreBegin. refreshComplete ends either; autoRefresh starts a refresh.
 */
package in.srain.cube.views.ptr;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class PtrFrameLayout extends ViewGroup {
    static final int IDLE = 0, PULLING = 1, REFRESHING = 2, LOADING = 3;

    protected View mHeader, mContent, mFooter;
    private PtrHandler mPtrHandler;
    private float mResistance = 1.7f;
    private float mRatio = 1.2f;
    private int mDurationToClose = 200;
    private boolean mPullToRefresh;
    private boolean mKeepHeaderWhenRefresh = true;
    private int mState = IDLE;
    private int mOffset;        // > 0: content moved down over the header; < 0: moved up over the footer
    private int mDirection;     // of the drag under way: 1 down, -1 up, 0 none
    private float mDownY;
    private final int mTouchSlop;
    private ValueAnimator mAnimator;

    public PtrFrameLayout(Context context) {
        this(context, null);
    }

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int count = getChildCount();
        if (count == 1) {
            mContent = getChildAt(0);
        } else if (count > 1) {
            mHeader = getChildAt(0);
            mContent = getChildAt(1);
            mFooter = count > 2 ? getChildAt(2) : null;
        }
    }

    public void setPtrHandler(PtrHandler handler) {
        mPtrHandler = handler;
    }

    public void setResistance(float resistance) {
        mResistance = resistance;
    }

    public void setRatioOfHeaderHeightToRefresh(float ratio) {
        mRatio = ratio;
    }

    public void setDurationToClose(int duration) {
        mDurationToClose = duration;
    }

    public void setPullToRefresh(boolean pullToRefresh) {
        mPullToRefresh = pullToRefresh;
    }

    public void setKeepHeaderWhenRefresh(boolean keep) {
        mKeepHeaderWhenRefresh = keep;
    }

    public boolean isRefreshing() {
        return mState == REFRESHING || mState == LOADING;
    }

    /** Starts a refresh as if the header had been pulled and released. */
    public void autoRefresh() {
        if (mPtrHandler != null && !isRefreshing()) {
            begin(REFRESHING);
        }
    }

    /** Ends a refresh or a load-more and closes the header or footer. */
    public void refreshComplete() {
        mState = IDLE;
        onPtrStateChanged(IDLE, false);
        animateTo(0);
    }

    /** Told of each change of state (IDLE, PULLING, REFRESHING, LOADING) and, while PULLING, of whether
     * the pull is past the threshold. */
    protected void onPtrStateChanged(int state, boolean overThreshold) {
    }

    /** The direction of the pull under way or of the refresh running: 1 down, -1 up. */
    protected int getDirection() {
        return mState == LOADING ? -1 : mState == REFRESHING ? 1 : mDirection;
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = 0, height = 0;
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == mHeader || child == mFooter) {
                measureChild(child, widthSpec, unspecified);
            } else {
                measureChild(child, widthSpec, heightSpec);
                width = Math.max(width, child.getMeasuredWidth());
                height = Math.max(height, child.getMeasuredHeight());
            }
        }
        setMeasuredDimension(resolveSize(width, widthSpec), resolveSize(height, heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int top = mOffset + (child == mHeader ? -child.getMeasuredHeight() : child == mFooter ? b - t : 0);
            child.layout(0, top, child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = event.getY();
            mDirection = 0;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && mDirection == 0) {
            mDirection = directionToStart(event.getY() - mDownY);
        }
        return mDirection != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - mDownY;
                if (mDirection == 0) {
                    mDirection = directionToStart(dy);
                }
                if (mDirection != 0) {
                    drag(dy);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDirection != 0 && mState == PULLING) {
                    release();
                }
                mDirection = 0;
                break;
        }
        return true;
    }

    private int directionToStart(float dy) {
        if (mPtrHandler == null || mState != IDLE || Math.abs(dy) < mTouchSlop) {
            return 0;
        }
        if (dy > 0) {
            return mPtrHandler.checkCanDoRefresh(this, mContent, mHeader) ? 1 : 0;
        }
        return mPtrHandler instanceof PtrDefaultHandler2
                && ((PtrDefaultHandler2) mPtrHandler).checkCanDoLoadMore(this, mContent, mFooter) ? -1 : 0;
    }

    private void drag(float dy) {
        if (mState != IDLE && mState != PULLING) {
            return;
        }
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mState = PULLING;
        int offset = (int) (dy / mResistance);
        setOffset(mDirection > 0 ? Math.max(0, offset) : Math.min(0, offset));
        boolean over = Math.abs(mOffset) >= threshold();
        onPtrStateChanged(PULLING, over);
        if (over && mPullToRefresh) {
            release();
        }
    }

    private void release() {
        if (Math.abs(mOffset) >= threshold()) {
            begin(mDirection > 0 ? REFRESHING : LOADING);
        } else {
            mState = IDLE;
            onPtrStateChanged(IDLE, false);
            animateTo(0);
        }
    }

    private int threshold() {
        View view = mDirection > 0 ? mHeader : mFooter;
        return Math.max(1, (int) ((view == null ? 0 : view.getMeasuredHeight()) * mRatio));
    }

    private void begin(int state) {
        mState = state;
        View view = state == REFRESHING ? mHeader : mFooter;
        int height = view == null || !mKeepHeaderWhenRefresh ? 0 : view.getMeasuredHeight();
        animateTo(state == REFRESHING ? height : -height);
        onPtrStateChanged(state, true);
        if (state == REFRESHING) {
            mPtrHandler.onRefreshBegin(this);
        } else {
            ((PtrDefaultHandler2) mPtrHandler).onLoadMoreBegin(this);
        }
    }

    private void animateTo(int target) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofInt(mOffset, target).setDuration(Math.max(0, mDurationToClose));
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Integer) animation.getAnimatedValue());
            }
        });
        mAnimator.start();
    }

    private void setOffset(int offset) {
        int delta = offset - mOffset;
        mOffset = offset;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).offsetTopAndBottom(delta);
        }
        invalidate();
    }
}
