/*
 * Draws a horizontal time bar spanning duration, with a left and right hand marking start and end,
 * dark masks outside them, a white progress indicator, optional dots, and a time bubble while the
 * indicator is touched. Values map to x through a usable width of view width minus two hand
 * widths: the left hand sits at the scaled start, and the right hand sits one hand width further
 * right at the scaled end. In range mode the hands move independently, at least minSpan apart, and
 * report to a HandListener. Otherwise the pair moves as one window of fixedSpan and reports to a
 * RangeChangeListener. setDuration should run before positions are set, since every mapping
 * divides by duration.
 */
package com.rd.veuisdk.ui.extrangseekbar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.rd.lib.utils.CoreUtils;
import com.rd.veuisdk.R;
import com.rd.veuisdk.utils.TimeFormatter;

public class ExtRangeSeekbarPlus extends RangSeekBarBase {
    private final String TAG = ExtRangeSeekbarPlus.class.getName();

    /**
     * Touch regions and selected-hand ids; getTouchRegion also returns 3 for the indicator or the
     * gap between the hands, which has no named constant.
     */
    public final int SELECT_LEFT = 1;
    public final int SELECT_RIGHT = 2;
    public final int SELECT_NONE = 0;
    /**
     * Total length; start, end, dots and the indicator are all scaled against it, so it must be
     * non-zero before hands are positioned.
     */
    private long duration;

    // Instanced used to avoid creating unnecessary objects in onDraw()
    private Rect leftHandRect = new Rect();
    private Rect rightHandRect = new Rect();
    /**
     * Progress indicator, selectedWidth wide; onDraw pushes it right of the left hand if it lies
     * left of it.
     */
    private Rect indicatorRect = new Rect();
    /**
     * Dimmed areas outside the selected range, rebuilt in every onDraw from the start and end
     * values.
     */
    private Rect leftMaskRect = new Rect();
    private Rect rightMaskRect = new Rect();
    /**
     * Spans from the left hand's left edge to the right hand's right edge; drawn with the trim
     * line only when not in range mode.
     */
    private Rect trimRect = new Rect();
    private Rect hintRect = new Rect();

    private Paint progressPaint = new Paint();
    private Paint strokePaint = new Paint();
    private Paint maskPaint = new Paint();
    private Paint textPaint = new Paint();
    private Paint rangePaint = new Paint();

    // cache vars
    private int bottomY;
    /**
     * Vertical extent shared by all rects; bottomY stays 0 until updateLayoutBounds first runs,
     * which setStartValue uses as a not-laid-out test.
     */
    private int topY;

    private final int offsetY = 0;

    /**
     * 进度对应的宽度：像素大小
     */
    private int selectedWidth = 10;
    private int pointRadius = 10;
    /**
     * Pixel width of each hand; also the margin reserved at each end, so the usable track is width
     * minus two of these.
     */
    private int handWidth = 20;
    private Paint pointPaint = new Paint();

    // default values
    private final int defaultMinSpan = 1000;
    /**
     * Smallest gap, in the same units as duration, kept between start and end when dragging hands
     * in range mode.
     */
    private int minSpan = 1000; // in ms

    // configurable attributes
    private Drawable leftHandDrawable;
    private Drawable rightHandDrawable;

    /**
     * Which hand draws with its selected drawable in range mode; changed through setSelectedHand.
     */
    public int selectedHand = SELECT_NONE;

    /**
     * 弹出的提示图
     */
    private Drawable hintDrawable;
    /**
     * Loaded only by setRangeMode(false) and drawn only when not in range mode, so that call must
     * come first.
     */
    private Drawable trimLineDrawable;

    private HandListener handListener;
    private RangeChangeListener rangeChangeListener;
    /**
     * Selected range in duration units, set through setStartValue and setEndValue, and on window
     * release directly as end minus fixedSpan.
     */
    private long startValue;
    private long endValue;

    // used when resizing the bar on touch move
    private int touchRegion;

    /**
     * X at ACTION_DOWN; in window mode the drag shift is measured from it.
     */
    private long touchDownX;


    private int barHeight;

    /**
     * topY is this minus barHeight, so the space above the bar holds the hint bubble.
     */
    private int hintBarHeight;

    private int hintMarginTop;

    private int hintWidth;

    private int hintHeight;


    /**
     * True: independent hands with HandListener; false: fixed-length window with
     * RangeChangeListener and the trim line.
     */
    private boolean isRangeMode = true;

    /**
     * Length of the window in non-range mode; the start is kept at end minus this.
     */
    private int fixedSpan = 0;

    /**
     * 区间颜色
     */
    private int maskColor;

    private Resources resources;

    /**
     * 是否显示提示
     */
    private boolean hintShown;

    /**
     * 拖拽开始时的结束位置
     */
    private long endValueAtDown;

    public ExtRangeSeekbarPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        resources = getResources();

        leftHandDrawable = resources.getDrawable(R.drawable.seekbar_hand_left);
        rightHandDrawable = resources.getDrawable(R.drawable.seekbar_hand_right);
        hintDrawable = resources.getDrawable(R.drawable.edit_duration_bg);
        rangePaint.setAntiAlias(true);
        progressPaint.setColor(resources.getColor(R.color.white));
        progressPaint.setAntiAlias(true);
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(resources.getColor(R.color.white));
        strokePaint.setStrokeWidth(3);
        textPaint.setColor(resources.getColor(R.color.white));
        textPaint.setAntiAlias(true);
        maskPaint.setAntiAlias(true);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setColor(resources.getColor(R.color.transparent_black80));

        // Pixel sizes come from dimension resources, so all layout math below is in pixels.
        handWidth = resources.getDimensionPixelSize(R.dimen.handWidth);
        selectedWidth = resources.getDimensionPixelSize(R.dimen.progressbarWidth);
        barHeight = resources.getDimensionPixelSize(R.dimen.preview_rangseekbarplus_height);
        hintBarHeight = resources.getDimensionPixelSize(R.dimen.preview_rangseekbarplus_height_hint);
        hintMarginTop = resources.getDimensionPixelSize(R.dimen.preview_intercept_margintop);
        // Hint box and text keep an 84:52:18 proportion scaled by hintMarginTop. Example:
        // hintMarginTop 104 gives scale 2, so the hint is 168 by 104 and the text size is 36.
        double scale = hintMarginTop / 52.0;
        hintWidth = (int) (84.0 * scale);
        hintHeight = (int) (scale * 52.0);
        textPaint.setTextSize((int) (scale * 18.0));


        pointPaint.setAntiAlias(true);
        pointPaint.setStyle(Paint.Style.FILL);
        pointPaint.setColor(resources.getColor(R.color.trim_point_color));

        pointRadius = resources.getDimensionPixelSize(R.dimen.point_width);


        // Both gradient stops in onDraw use this colour, so the range rect fills with one flat
        // colour.
        maskColor = resources.getColor(R.color.transparent);
    }


    /**
     * 设置总长度
     *
     * @param duration
     */
    public void setDuration(long duration) {
        // Resets the end to the full length but leaves the start and the hand rects as they were;
        // setRange or setEndValue is needed to move the right hand.
        this.duration = duration;
        this.endValue = this.duration;
        invalidate();
    }

    /**
     * @param progress
     */
    public void setStartValue(long progress) {
        // bottomY of 0 means bounds were never computed; compute them so the hand gets a vertical
        // extent.
        if (bottomY == 0) {
            updateLayoutBounds();
        }
        // Out-of-range values reset to 0 rather than clamping. Example: with end 5000, a start of
        // 6000 or -1 becomes 0.
        startValue = progress > endValue || progress < 0 ? 0 : progress;
        // Example: width 1000, handWidth 20, duration 10000 gives usable 960; a start of 2500 puts
        // the hand at 240..260.
        int offset = (int) (getUsableWidth() * startValue / (double) duration);
        leftHandRect.set(offset, topY, offset + handWidth, bottomY);
        // Only the left edge of trimRect follows; the right edge keeps the right hand's.
        trimRect.set(leftHandRect.left, topY, trimRect.right, bottomY);
        // Moves the indicator back to the new start.
        updateMaskRect(startValue);
    }

    public void setRange(long selectedMin, long selectedMax) {
        // End is set first because setStartValue rejects a start above the current end. Example:
        // end 3000, setRange(4000, 8000): setting the start first would turn 4000 into 0.
        setEndValue(selectedMax);
        setStartValue(selectedMin);
    }

    public void setEndValue(long endValue) {
        // Only clamped to duration; it is not checked against the start.
        this.endValue = endValue > duration ? duration : endValue;
        // The right hand's left edge sits at handWidth plus the scaled end, so its inner edge
        // lines up with the left hand's inner edge at equal values. Example: width 1000, handWidth
        // 20, duration 10000 gives usable 960. An end of 5000 puts x at 500, and the hand spans
        // 500..520.
        int x = (int) (handWidth + getUsableWidth() * this.endValue / (double) duration);
        rightHandRect.set(x, topY, x + handWidth, bottomY);
        trimRect.set(trimRect.left, topY, rightHandRect.right, bottomY);
        // The indicator returns to the start whenever the end moves.
        updateMaskRect(startValue);
    }

    public long getStartValue() {
        return startValue;
    }

    public long getEndValue() {
        return endValue;
    }

    /**
     * Window-mode callbacks: onSpanChanged gets the start on touch down, onRangeChanging fires
     * while the window is dragged, onRangeChanged on release or when the finger leaves the view,
     * and onPositionChanged while the indicator is dragged.
     */
    public interface RangeChangeListener {

        /**
         * 按下时回调当前起点
         *
         * @param pos
         */
        void onSpanChanged(int pos);

        /**
         * 拖动的实时回调
         *
         * @param startPos
         * @param endPos
         */
        void onRangeChanging(long startPos, long endPos);

        /**
         * 范围：整体拖动
         *
         * @param startPos
         * @param endPos
         */
        void onRangeChanged(long startPos, long endPos);

        void onPositionChanged(long pos);
    }


    /**
     * Places the indicator for progress: one hand width right of the scaled value in range mode,
     * half a hand width in window mode. Example: usable 960, duration 10000, progress 2500 gives x
     * 260 or 250. With duration 0 the indicator keeps its place but the view still redraws.
     */
    public void updateMaskRect(long progress) {
        if (duration > 0) {
            int offset = 0;
            if (isRangeMode)
                offset = (int) ((progress + 0D) / duration * getUsableWidth() + handWidth);
            else
                offset = (int) ((progress + 0D) / duration * getUsableWidth() + handWidth / 2);


            indicatorRect.set(offset, topY, offset + selectedWidth, bottomY);
        }
        invalidate();
    }

    /**
     * Track length between the two hand-width margins; the common scale for every value-to-x
     * mapping.
     */
    private double getUsableWidth() {
        return getWidth() - 2 * handWidth + 0D;
    }

    /**
     * Dot values use the same units as duration; each is drawn half a hand width right of its
     * scaled position.
     */
    private int[] dotPositions;

    /**
     * 设置点位置
     *
     * @param positions
     */
    public void setDotPositions(int[] positions) {
        this.dotPositions = positions;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateLayoutBounds();
    }

    private void updateLayoutBounds() {
        // The bar starts barHeight above hintBarHeight and reaches the bottom of the view.
        topY = hintBarHeight - barHeight + offsetY;
        bottomY = getHeight() + offsetY;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Recomputed each frame so the masks and the indicator clamp use the current height.
        updateLayoutBounds();

        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

        // The range fill overlaps each hand's inner edge by 10 px.
        Rect range = new Rect(leftHandRect.right - 10, topY, rightHandRect.left + 10, bottomY);
        LinearGradient gradient = new LinearGradient(0, 0, range.width(), range.height(), maskColor, maskColor, Shader.TileMode.MIRROR);
        rangePaint.setShader(gradient);

        // Masks come from the values, not the hand rects, using the same mapping as setStartValue
        // and setEndValue.
        int startOffset = (int) (getUsableWidth() * startValue / duration);
        int endOffset = (int) (handWidth + getUsableWidth() / duration * endValue);

        // Masks stop 10 dp short of each view edge.
        int pad = CoreUtils.dpToPixel(10.0F);

        leftMaskRect.set(pad, topY, startOffset + handWidth, bottomY);
        rightMaskRect.set(endOffset, topY, getWidth() - pad, bottomY);

        canvas.drawRect(leftMaskRect, maskPaint);
        canvas.drawRect(rightMaskRect, maskPaint);
        canvas.drawRect(range, rangePaint);


        // Dots sit at the vertical centre of the hand rect's height, measured from topY.
        int cy = topY + leftHandRect.height() / 2;
        if (null != dotPositions) {
            int dotSize = dotPositions.length;
            for (int i = 0; i < dotSize; i++) {
                canvas.drawCircle((int) (handWidth / 2 + (dotPositions[i] + 0D) / duration * getUsableWidth()),
                        cy, pointRadius, pointPaint);
            }
        }

        // Range mode draws both hand drawables; window mode draws only the trim line over
        // trimRect.
        if (isRangeMode) {
            leftHandDrawable.setBounds(leftHandRect);
            leftHandDrawable.draw(canvas);
            rightHandDrawable.setBounds(rightHandRect);
            rightHandDrawable.draw(canvas);
            // keep the indicator to the right of the left hand
            if (indicatorRect.left < leftHandRect.left + handWidth) {
                // The clamp rewrites indicatorRect itself, so the corrected position persists and
                // is read back on release.
                indicatorRect.set(leftHandRect.left + handWidth,
                        topY,
                        leftHandRect.left + handWidth + selectedWidth,
                        bottomY);
            }
        } else {
            trimLineDrawable.setBounds(trimRect);
            trimLineDrawable.draw(canvas);
            // keep the indicator to the right of the left hand
            if (indicatorRect.left < leftHandRect.left + handWidth / 2) {
                indicatorRect.set(leftHandRect.left + handWidth / 2, topY, leftHandRect.left + handWidth / 2 + selectedWidth,
                        bottomY);
            }
        }

        canvas.drawRect(indicatorRect, progressPaint);

        if (hintShown) {
            // The hint is centred horizontally over the indicator's centre and starts at the top
            // of the view.
            int offsetX = indicatorRect.left + indicatorRect.width() / 2 - hintWidth / 2;
            hintRect.set(offsetX, 0, offsetX + hintWidth, hintHeight);
            hintDrawable.setBounds(hintRect);
            hintDrawable.draw(canvas);

            // Maps the indicator centre back to a value. Example: usable 960, duration 10000,
            // centre at 500 gives (500-20)/960*10000 = 5000.
            long absPos = (long) (((indicatorRect.left + indicatorRect.width() / 2 - handWidth) / getUsableWidth() * duration));
            // Shown time is measured from the start and clamped to 0..end-start; with start 2000,
            // end 6000 and absPos 5000 it shows 3000.
            long progress = Math.min(endValue - startValue, absPos - startValue);
            progress = Math.max(0, progress);
            // Progress is narrowed to int milliseconds for TimeFormatter.
            String timeString = formatTime((int) progress);
            int timeWidth = (int) textPaint.measureText(timeString);
            // The text is centred horizontally and its baseline sits at the hint's vertical
            // middle.
            canvas.drawText(timeString, hintRect.left + hintRect.width() / 2 - timeWidth / 2, hintRect.top + hintRect.height() / 2, textPaint);
        }
    }

    private String formatTime(int ms) {
        return TimeFormatter.formatTime(ms, true, true);
    }

    public void setRangeMode(boolean rangeMode) {
        this.isRangeMode = rangeMode;
        // Only switching to window mode loads the trim line; switching back keeps it.
        if (!this.isRangeMode) {
            trimLineDrawable = resources.getDrawable(R.drawable.trim_line);
        }
        updateLayoutBounds();
    }

    /**
     * 起点可拖动
     *
     * @param span
     */
    public void setFixedSpan(int span) {
        // Negative spans become 0. The window keeps its start if it fits; otherwise it is pinned
        // to the end. Example: duration 10000, span 3000, start 8000: end 11000 exceeds it, so the
        // range becomes 7000..10000.
        fixedSpan = Math.max(0, span);
        long start = getStartValue();
        int end = (int) (fixedSpan + start);
        if (end <= duration) {
            setRange(start, end);
        } else {
            setRange(duration - fixedSpan, duration);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownX = (int) event.getX();
                if (isRangeMode) {
                    // Outside both hands' reach and outside the gap, a touch left of the left hand
                    // picks it, and a touch right of the right hand picks the right one. Anything
                    // else is declined, and returning false from ACTION_DOWN drops the rest of
                    // this gesture.
                    touchRegion = getTouchRegion(touchDownX);
                    // 保护机制
                    if (touchRegion == SELECT_NONE && !(leftHandRect.right < touchDownX && touchDownX < rightHandRect.left)) {
                        if (touchDownX < leftHandRect.left) {
                            touchRegion = SELECT_LEFT;
                        } else if (touchDownX > rightHandRect.right) {
                            touchRegion = SELECT_RIGHT;
                        } else {
                            hintShown = false;
                            return false;
                        }
                    }

                    // Tapping a hand toggles its selection; a touch in the gap or on the indicator
                    // shows the hint and clears the selection.
                    if (SELECT_LEFT == touchRegion) {
                        if (selectedHand == SELECT_LEFT)
                            setSelectedHand(SELECT_NONE);
                        else
                            setSelectedHand(SELECT_LEFT);
                    } else if (SELECT_RIGHT == touchRegion) {
                        if (selectedHand == SELECT_RIGHT)
                            setSelectedHand(SELECT_NONE);
                        else
                            setSelectedHand(SELECT_RIGHT);
                    } else if (3 == touchRegion) {
                        hintShown = true;
                        setSelectedHand(SELECT_NONE);
                    }
                    // By here the region is 1, 2 or 3, since a 0 result only survives outside the
                    // gap and is then remapped or declined. A HandListener must be set for range
                    // mode.
                    handListener.onHandSelected(touchRegion);
                } else {
                    // Window mode uses the same remapping, but a touch on either hand or elsewhere
                    // outside region 3 drags the whole window.
                    touchRegion = getTouchRegion(touchDownX);
                    if (touchRegion == SELECT_NONE) {
                        if (!(leftHandRect.right < touchDownX && touchDownX < rightHandRect.left)) {
                            if (touchDownX < leftHandRect.left) {
                                touchRegion = SELECT_LEFT;
                            } else if (touchDownX > rightHandRect.right) {
                                touchRegion = SELECT_RIGHT;
                            } else {
                                hintShown = false;
                                return false;
                            }
                        }
                    } else if (touchRegion == 3)
                        hintShown = true;

                    // The end at down is the base that the drag shift is added to in ACTION_MOVE.
                    endValueAtDown = endValue;
                    useSelectedDrawables();
                    if (null != rangeChangeListener) {
                        // The start is narrowed to int for this callback.
                        rangeChangeListener.onSpanChanged((int) startValue);
                    }
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Intended fall-through
            case MotionEvent.ACTION_CANCEL:
                hintShown = false;
                if (isRangeMode) {
                    if (touchRegion != SELECT_NONE) {
                        // Rect edges are mapped back to values with the inverse of the forward
                        // mapping; the right hand and indicator drop one hand width first.
                        long absLeftPosition = (long) (leftHandRect.left / getUsableWidth() * duration);
                        long absRightPosition = (long) ((rightHandRect.left - handWidth) / getUsableWidth() * duration);
                        long absThumbPosition = (long) ((indicatorRect.left - handWidth) / getUsableWidth() * duration);
                        this.handListener.onHandsReleased(absLeftPosition, absRightPosition, absThumbPosition);
                    }
                } else {
                    // On release a window drag is committed by setting the start to the right
                    // hand's value minus fixedSpan; an indicator drag (region 3) commits nothing.
                    useNormalDrawables();
                    if (null != rangeChangeListener) {
                        if (touchRegion != 3) {
                            long absRightPosition = (long) ((rightHandRect.left - handWidth) / getUsableWidth() * duration);
                            if (absRightPosition <= duration) {
                                startValue = absRightPosition - fixedSpan;
                                rangeChangeListener.onRangeChanged(startValue, absRightPosition);
                            }
                        }
                    }
                }
                invalidate();
                // Cleared so a later release without a new down reports nothing in range mode.
                touchRegion = SELECT_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                // pointer left the view: commit the current range and stop tracking
                if (event.getY() > getHeight() || 0 > event.getY() || event.getX() < 0 || event.getX() > getWidth()) {
                    if (null != rangeChangeListener) {
                        // This commit runs in either mode when a RangeChangeListener is set, even
                        // for an indicator drag.
                        long absRightPosition = (long) ((rightHandRect.left - handWidth) / getUsableWidth() * duration);
                        if (absRightPosition <= duration) {
                            startValue = absRightPosition - fixedSpan;
                            rangeChangeListener.onRangeChanged(startValue, absRightPosition);
                        }
                    }
                    invalidate();
                    hintShown = false;
                    return false;
                }

                if (isRangeMode) {
                    if (touchRegion != SELECT_NONE) {
                        // Finger x less one hand width, scaled back to a value with the inverse of
                        // setEndValue's mapping.
                        long absValue = (long) ((event.getX() - handWidth) / getUsableWidth() * duration);
                        if (SELECT_LEFT == touchRegion) {
                            // The left hand stops minSpan before the end. Its lower bound is left
                            // to setStartValue, which resets a negative start to 0. Example: end
                            // 5000, minSpan 1000 caps it at 4000.
                            absValue = absValue > endValue - minSpan ? endValue - minSpan : absValue;
                            setSelectedHand(SELECT_LEFT);
                            setStartValue(absValue);
                            handListener.onHandMoved(absValue);
                        } else if (SELECT_RIGHT == touchRegion) {
                            // The right hand stays at least minSpan after the start; setEndValue
                            // caps it at duration.
                            absValue = absValue < startValue + minSpan ? startValue + minSpan : absValue;
                            setSelectedHand(SELECT_RIGHT);
                            setEndValue(absValue);
                            handListener.onHandMoved(absValue);
                        } else if (3 == touchRegion) {
                            // The indicator only moves strictly inside the range; outside, the
                            // move is ignored.
                            if (startValue < absValue && absValue < endValue) {
                                updateMaskRect(absValue);
                                handListener.onHandMoved(absValue);
                            }
                        }
                    }
                } else {
                    useSelectedDrawables();
                    if (null != rangeChangeListener) {
                        if (touchRegion == 3) {
                            long progress = (long) ((event.getX() - handWidth) / getUsableWidth() * duration);
                            // Inside the range the indicator follows the finger; past the end it
                            // snaps to the end; before the start it stays put.
                            if (startValue < progress && progress < endValue) {
                                updateMaskRect(progress);
                                rangeChangeListener.onPositionChanged(progress);
                            } else if (progress > endValue) {
                                updateMaskRect(endValue);
                                rangeChangeListener.onPositionChanged(endValue);
                            }
                        } else {
                            // Finger travel since the down event becomes a time shift applied to
                            // the end captured at down. The start then trails the end by fixedSpan.
                            long spanStart = (long) ((event.getX() - touchDownX) / getUsableWidth() * duration);
                            long spanEnd = endValueAtDown + spanStart;
                            spanStart = spanEnd - (fixedSpan);
                            // Example: duration 10000, fixedSpan 3000, end at down 5000, usable
                            // 960. Dragging +192 px shifts 2000, giving 4000..7000. Dragging -480
                            // px gives end 0 and start -3000, so the window pins to 0..3000.
                            if (spanStart < 0) {
                                spanStart = 0;
                                spanEnd = fixedSpan;
                            } else if (spanEnd > duration) {
                                spanEnd = duration;
                                spanStart = spanEnd - fixedSpan;
                            }
                            setRange(spanStart, spanEnd);
                            this.rangeChangeListener.onRangeChanging(spanStart, spanEnd);
                        }
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }


    /**
     * 获取分拖动的位置，0：未识别 1：左手 2：右手 3：区间
     *
     * @param touchX
     * @return
     */
    private int getTouchRegion(float touchX) {
        boolean touchedLeftHand = isNearRect(touchX, leftHandRect);
        boolean touchedRightHand = isNearRect(touchX, rightHandRect);
        boolean touchedIndicator = isNearRect(touchX, indicatorRect);

        if (touchedLeftHand && touchedRightHand) {
            // both hands are close together: on the right half pick the left hand, else the right one
            float ratio = touchX / getWidth();
            if (ratio > 0.5f) {
                return SELECT_LEFT;
            } else {
                return SELECT_RIGHT;
            }
        } else {
            // Hands win over the indicator, and the indicator over the plain gap, though both give
            // 3.
            if (touchedLeftHand) {
                return SELECT_LEFT;
            } else if (touchedRightHand) {
                return SELECT_RIGHT;
            } else if (touchedIndicator) {
                return 3;
            } else if (leftHandRect.right < touchX && touchX < rightHandRect.left) {
                return 3;
            } else {
                return SELECT_NONE;
            }
        }
    }

    /**
     * 是否在矩形内
     * @param touchX
     * @param rect
     * @return
     */
    private boolean isNearRect(float touchX, Rect rect) {
        // Strict test on a rect widened by handWidth on each side; for a hand at 500..520 with
        // handWidth 20, x must be in 480..540 exclusive.
        return (touchX > rect.left - handWidth && touchX < rect.right + handWidth);
    }

    public void setRangeChangeListener(RangeChangeListener listener) {
        this.rangeChangeListener = listener;
    }

    public void setHandListener(HandListener handListener) {
        this.handListener = handListener;
    }

    /**
     * 设置选中的锚点，0：未选中锚点 1：左锚点 2：有锚点
     *
     * @param id: 1 h1，2 h2, 0 unselect all
     */
    public void setSelectedHand(int id) {
        // Drawables are reloaded only when the id changes; at most one hand shows as selected.
        if (this.selectedHand != id) {
            this.selectedHand = id;
            if (id == SELECT_LEFT) {
                rightHandDrawable = resources.getDrawable(R.drawable.seekbar_hand_right);
                leftHandDrawable = resources.getDrawable(R.drawable.seekbar_hand_left_selected);
            } else if (id == SELECT_RIGHT) {
                rightHandDrawable = resources.getDrawable(R.drawable.seekbar_hand_right_selected);
                leftHandDrawable = resources.getDrawable(R.drawable.seekbar_hand_left);
            } else {
                rightHandDrawable = resources.getDrawable(R.drawable.seekbar_hand_right);
                leftHandDrawable = resources.getDrawable(R.drawable.seekbar_hand_left);
            }
        }
    }

    /**
     * 用选中的图标
     */
    private void useSelectedDrawables() {
        // Window mode marks both hands selected during a touch; useNormalDrawables restores them
        // on release.
        leftHandDrawable = resources.getDrawable(R.drawable.seekbar_hand_left_selected);
        rightHandDrawable = resources.getDrawable(R.drawable.seekbar_hand_right_selected);
    }

    /**
     * 用未选中的图标
     */
    private void useNormalDrawables() {
        leftHandDrawable = resources.getDrawable(R.drawable.seekbar_hand_left);
        rightHandDrawable = resources.getDrawable(R.drawable.seekbar_hand_right);
    }

}
