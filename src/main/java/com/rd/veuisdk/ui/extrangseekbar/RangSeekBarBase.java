/*
 * Base View for the range seek bars, holding shared size and touch-slop fields and the
 * HandListener callbacks through which a bar reports hand selection, movement and release.
 */
package com.rd.veuisdk.ui.extrangseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class RangSeekBarBase extends View {

    // view size parameters
    protected final int fixedWidth = 120;

    protected final int gap = 5;

    // touch handling
    protected int handleSlop = 5;

    public RangSeekBarBase(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RangSeekBarBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Every constructor path ends here, so the slop is 30 regardless of the field's initial 5.
        handleSlop = 30;
    }

    public interface HandListener {
        /**
         * On touch action down.
         *
         * @param h
         */
        boolean onHandSelected(int h);


        void onHandMoved(long absoluteProgress);

        void onHandsReleased(long absoluteLeft, long absoluteRight, long thumb);
    }

    public int getHandleSlop() {
        return handleSlop;
    }

    /**
     * 是否在锚点的左右滑动区间范围内
     *
     * @param touchX
     * @param handLeftCenter
     * @return
     */
    protected boolean isNearHandle(float touchX, int handLeftCenter) {
        // Near means strictly within 50 px on either side, independent of handleSlop.
        return Math.abs(touchX - handLeftCenter) < 50.0F;
    }
}
