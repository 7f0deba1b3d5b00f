/*
 * Shows a horizontal row of equal square items labelled from a styled text array, with a larger
 * white selector box over the selected one. A press highlights the selector, a scroll drags it
 * along the row, and a tap, fling or release centres it under the finger. updateSelection then
 * picks the item the selector lies over, and notifySelected snaps it onto that item and tells the
 * listener. An optional threshold, checked against a drag ratio that is scaled by powers of two
 * for each step, can refuse a move and show a toast instead. Item rectangles exist only after
 * onLayout, which both drawing and setSelectedIndex depend on.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.rd.lib.utils.CoreUtils;
import com.rd.veuisdk.R;
import com.rd.veuisdk.utils.ToastHelper;

public class DragItemScrollView extends View {

    private Paint pressedBorderPaint, selectedPaint, selectedTextPaint;
    private Rect selectorRect = new Rect(), pressedRect = new Rect();
    private int selectorPadding = 0;

    private Paint itemPaint, itemTextPaint;

    private CharSequence[] items = null;

    private Rect[] itemRects = null;

    private int itemSize, normalItemSize, selectedItemSize, halfItemSize;

    private int itemTextOffset = 0;

    private int firstItemLeft = 60;

    private Rect selectedItemRect;

    /**
     * Replaced in the constructor by the middle index.
     */
    private int selectedIndex = 3, textY;

    private int selectedTextOffset;

    private int selectedTextY;

    private boolean pressed = false;

    private float touchX = -1;

    private OnSelectListener listener;

    private GestureDetector gestureDetector;

    /**
     * Base value for the threshold check; updateSelection replaces it with the scaled value after
     * each accepted move.
     */
    private float dragRatio;

    public void setThreshold(float threshold) {
        this.threshold = threshold;
    }

    /**
     * Zero disables the check in updateSelection.
     */
    private float threshold = 0;

    /**
     * Set when the last matched move was refused by the threshold; causes the toast on release.
     */
    private boolean speedTooShort;
    private final int dragSlop = 30, itemGap = 4;

    public DragItemScrollView(Context context) {
        this(context, null, 0);
    }

    public DragItemScrollView(Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressWarnings("deprecation")
    public DragItemScrollView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        pressedBorderPaint = new Paint();
        selectedPaint = new Paint();
        selectedTextPaint = new Paint();
        itemPaint = new Paint();
        itemTextPaint = new Paint();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.extdragarray);
        items = a.getTextArray(R.styleable.extdragarray_sArrays);
        a.recycle();
        // Picks the middle item, leaning left for even counts: 5 items give ceil(1.5) = 2, and 4
        // items give ceil(1.0) = 1.
        selectedIndex = (int) Math.ceil(items.length / 2.0 - 1);
        itemRects = new Rect[items.length];

        pressedBorderPaint.setAntiAlias(true);
        pressedBorderPaint.setColor(getResources().getColor(R.color.black));
        pressedBorderPaint.setStyle(Paint.Style.STROKE);
        pressedBorderPaint.setStrokeWidth(4f);

        itemPaint.setAntiAlias(true);
        itemPaint.setColor(getResources().getColor(R.color.speed_line_button_back_color));

        itemTextPaint.setAntiAlias(true);
        itemTextPaint.setColor(getResources().getColor(R.color.speed_line_button_text_color));
        itemTextPaint.setTextSize(getResources().getDimension(R.dimen.text_size_16));
        Paint.FontMetrics fm = itemTextPaint.getFontMetrics();
        // Half the text height minus the descent; added to an item's vertical centre, it gives a
        // baseline that centres the text.
        itemTextOffset = (int) ((Math.abs(fm.ascent) + Math.abs(fm.leading) + Math.abs(fm.descent)) / 2f - Math.abs(fm.descent));

        selectedTextPaint.setAntiAlias(true);
        selectedTextPaint.setColor(getResources().getColor(R.color.speed_item_text_ed));
        selectedTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_30));
        fm = selectedTextPaint.getFontMetrics();
        selectedTextOffset = (int) ((Math.abs(fm.ascent) + Math.abs(fm.leading) + Math.abs(fm.descent)) / 2f - Math.abs(fm.descent));

        // Overwritten in onLayout by the centred start position.
        firstItemLeft = CoreUtils.dpToPixel(30);

        gestureDetector = new GestureDetector(context, new GestureHandler());

        normalItemSize = getResources().getDimensionPixelSize(R.dimen.speed_item_size_n);
        selectedItemSize = getResources().getDimensionPixelSize(R.dimen.speed_item_size_p);
        // The selector extends this far beyond a normal item on each side, so its width equals the
        // selected item size.
        selectorPadding = (selectedItemSize - normalItemSize) / 2;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        int size = itemRects.length;
        for (int i = 0; i < size; i++) {
            Rect r = itemRects[i];
            canvas.drawRect(r, itemPaint);

            String text = (String) items[i];
            int width = (int) itemTextPaint.measureText(text);
            // (r.right + r.right - itemSize) / 2 is the item's horizontal centre, since each
            // rectangle's left edge is its right edge minus itemSize.
            canvas.drawText(text, (r.right + r.right - itemSize) / 2 - width / 2, textY, itemTextPaint);
        }

        // The selector follows selectedItemRect, which scrolling moves, so during a drag it can
        // sit between items.
        selectorRect.set(selectedItemRect.left - selectorPadding, selectedItemRect.top - selectorPadding, selectedItemRect.right + selectorPadding,
                selectedItemRect.bottom + selectorPadding);


        if (pressed) {
            // The pressed border outlines a rectangle 4 pixels outside the selector, so it frames
            // the selector.
            pressedRect.set(selectorRect.left - 4, selectorRect.top - 4, selectorRect.right + 4, selectorRect.bottom + 4);
            canvas.drawRect(pressedRect, pressedBorderPaint);
        }

        canvas.drawRect(selectorRect, selectedPaint);

        String text = (String) items[selectedIndex];
        int width = (int) selectedTextPaint.measureText(text);
        canvas.drawText(text, selectorRect.left + (selectorRect.width() - width) / 2, selectedTextY, selectedTextPaint);
    }

    public void setDragRatio(float dragRatio) {
        this.dragRatio = dragRatio;
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int size = items.length;
        this.itemSize = normalItemSize;

        // Centres the row: a width of 400 with 5 items of 60 and gaps of 4 gives (400 - 16 - 300)
        // / 2 = 42.
        firstItemLeft = (getWidth() - (size - 1) * itemGap - this.normalItemSize * size) / 2;
        halfItemSize = this.itemSize / 2;

        int left_ = firstItemLeft;
        for (int i = 0; i < size; i++) {
            int top_ = (getHeight() - this.itemSize) / 2;
            int right_ = left_ + itemSize;
            int bottom_ = top_ + itemSize;
            Rect r = new Rect(left_, top_, right_, bottom_);
            itemRects[i] = r;

            left_ += itemSize + itemGap;
        }

        textY = 0;
        // All items share the same top and height, so one baseline computed from the selected item
        // serves every label.
        textY += itemRects[selectedIndex].height() / 2;
        textY += itemTextOffset;
        textY += itemRects[selectedIndex].top;

        // Layout puts the selector back on the selected item, dropping any drag offset.
        selectedItemRect = new Rect(itemRects[selectedIndex]);
        selectedTextY = 0;
        selectedTextY += selectedItemRect.height() / 2;
        selectedTextY += selectedTextOffset;
        selectedTextY += selectedItemRect.top;

        selectedPaint.setColor(getResources().getColor(R.color.white));
    }

    private class GestureHandler extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(final MotionEvent e) {
            // Returning true from onDown is what lets the detector deliver the later scroll, fling
            // and tap events.
            pressed = true;
            invalidate();
            return true;
        }

        @Override
        public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
            snapToSelected();
            return true;
        }

        @Override
        public boolean onSingleTapUp(final MotionEvent e) {
            touchX = e.getX();
            snapToSelected();
            // After this snap, onTouchEvent sees pressed as false, so the release does not snap a
            // second time.
            return false;
        }

        @Override
        public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
            // The selector follows the finger only while it is more than half an item from either
            // edge; touchX still tracks the finger, so the release snaps to its last point.
            if (e2.getX() > itemSize / 2 && e2.getX() < getWidth() - itemSize / 2) {
                selectedItemRect.offset(-(int) distanceX, 0);
                updateSelection(false, true);
            }
            touchX = e2.getX();
            return true;
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        // Releases that neither fling nor tap still snap here; when onFling or onSingleTapUp ran
        // first, pressed is already false.
        if (event.getAction() == MotionEvent.ACTION_UP && pressed) {
            touchX = event.getX();
            snapToSelected();
        }
        invalidate();
        return true;
    }

    private void snapToSelected() {

        // Centres the selector horizontally on the last touch point before it is matched to an
        // item.
        selectedItemRect.offsetTo((int) touchX - itemSize / 2, selectedItemRect.top);
        pressed = false;
        updateSelection(true, true);
    }

    private void updateSelection(final boolean fling, final boolean animate) {
        for (int i = 0; i < itemRects.length; i++) {
            Rect r = itemRects[i];
            // An item matches when the selector's edges lie within half an item of that item's
            // edges. The first match in order wins, and with no match the index stays unchanged.
            if (selectedItemRect.left >= r.left - halfItemSize && selectedItemRect.right < r.right + halfItemSize) {

                if (threshold != 0) {

                    // each step away from the current item doubles (right) or halves (left) the divisor
                    int steps = i - selectedIndex;
                    float d = 1;
                    if (steps > 0) {
                        for (int k = 0; k < steps; k++) {
                            d *= 2;
                        }
                    } else {
                        for (int k = 0; k < Math.abs(steps); k++) {
                            d /= 2;
                        }
                    }

                    // Example: with dragRatio 1 and threshold 0.3, moving two items right divides
                    // by 4 to give 0.25, which is refused. Moving one item left divides by 0.5 to
                    // give 2, which is accepted.
                    float dragRatio_ = dragRatio / d;

                    if (dragRatio_ < threshold) {
                        speedTooShort = true;
                        // A refused move keeps the old index; notifySelected then returns the
                        // selector to that item.
                        break;
                    }
                    speedTooShort = false;
                    // The accepted ratio becomes the new base, so later moves are measured from
                    // the newly selected item.
                    dragRatio = dragRatio_;
                }

                selectedIndex = i;
                break;
            }
        }


        // Only the release paths notify; scrolling updates the index for drawing only.
        if (fling) {
            if (speedTooShort) {
                ToastHelper.show(getContext(), 0, R.string.video_speed_duration_too_short_to_change, 2000);
            }
            notifySelected(animate);
        }
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        if (selectedIndex >= items.length || selectedIndex < 0) {
            // Out-of-range indexes fall back to the same middle-item rule as the constructor.
            // itemRects must already be filled by onLayout, and the listener is not called.
            selectedIndex = (int) (Math.ceil(items.length / 2.0) - 1);
        }

        selectedItemRect = new Rect(itemRects[selectedIndex]);
        invalidate();
    }

    private void notifySelected(final boolean animate) {
        Rect r = itemRects[selectedIndex];
        // Snaps the selector onto the chosen item before reporting it.
        selectedItemRect = new Rect(r);
        if (listener != null) {
            listener.onSelect(animate, selectedIndex);
        }
    }

    public void setOnSelectListener(final OnSelectListener listener) {
        this.listener = listener;
    }

    public interface OnSelectListener {
        /**
         * canChange receives the animate flag, which every call in this class passes as true.
         */
        void onSelect(boolean canChange, int selectedIndex);
    }

}
