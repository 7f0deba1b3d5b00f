/*
 * Draws a horizontal ruler of font sizes from 16 to 35 and maps positions and values onto it.
 * buildCells rebuilds one Cell per hundredth of a size on each resize. onDraw, getSelectionAt and
 * findCellCenter all index into that same list, so before the first size change they draw nothing
 * and return zeros or the view width. computeTotalWidth repeats the layout arithmetic without
 * storing cells, so a caller can learn the ruler's full width. getSelectionAt keeps its choice in
 * selectedIndex between calls.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class SizePicker extends View {

    /**
     * Width in pixels of the cell at each whole size and at steps 33 and 67; every other step is 3
     * pixels wide.
     */
    private final int majorWidth = 5;
    private final int minSize = 16;
    private final int maxSize = 35;
    private final int lineSpacing = 1;
    private final int stepsPerSize = 100;
    /**
     * Range of the linear value that getSelectionAt and toValue return, separate from the 16..35
     * sizes the cells carry.
     */
    private float minValue = 1;
    private float maxValue = 2.5f;
    private Paint linePaint = new Paint();
    private int selectedIndex = 0;
    private ArrayList<Cell> cells = new ArrayList<SizePicker.Cell>();

    public SizePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint(context);
    }

    public SizePicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SizePicker(Context context) {
        this(context, null, 0);
    }

    private void initPaint(Context context) {
        linePaint.setAntiAlias(true);
        linePaint.setColor(Color.parseColor("#6B6A70"));
    }

    /**
     * Cells sit edge to edge from x 0, each starting where the previous one ended. Whole-size
     * cells rise 150 pixels from the bottom and fractional ones 100. Sizes 16 to 34 get 100 cells
     * each and size 35 gets one, for 1901 in all.
     */
    private void buildCells() {
        cells.clear();
        int top = getHeight() - 150;
        int topSub = getHeight() - 100;

        int left = 0;
        for (int i = minSize; i <= maxSize; i++) {
            for (int j = 0; j < stepsPerSize; j++) {
                int right = 0;
                if (j == 0) {
                    // Forcing j to the end stops the inner loop, so size 35 has no fractional
                    // cells.
                    if (i == maxSize) {
                        j = stepsPerSize;
                    }
                    right = left + majorWidth;
                    cells.add(new Cell(new Rect(left, top, right, getHeight()),
                            i));
                } else {
                    // steps 33 and 67 are wider marker cells, the rest are narrow
                    if (j == stepsPerSize / 3 || j == 67)
                        right = left + majorWidth;
                    else
                        right = left + 3;
                    cells.add(new Cell(new Rect(left, topSub, right,
                            getHeight()), i * 1d + j * 1d / stepsPerSize));
                }

                left = right;
            }
        }
    }

    /**
     * Each of the 19 full sizes spans 5 + 2 × 5 + 97 × 3 = 306 pixels, plus 5 for size 35, so this
     * returns 5819 whatever the view size.
     */
    public int computeTotalWidth() {
        int left = 0;
        for (int i = minSize; i <= maxSize; i++) {
            for (int j = 0; j < stepsPerSize; j++) {
                int right = 0;
                if (j == 0) {
                    if (i == maxSize) {
                        j = stepsPerSize;
                    }
                    right = left + majorWidth;
                } else {
                    if (j == stepsPerSize / 3 || j == 67)
                        right = left + majorWidth;
                    else
                        right = left + 3;
                }

                left = right;
            }
        }
        return left;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        buildCells();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        int size = cells.size();
        for (int i = 0; i < size; i++) {
            // Every size block starts at a multiple of 100, so the index modulo 100 equals the
            // step j; only whole-size ticks and the steps at 33 and 67 are painted.
            int value = i % stepsPerSize;

            if (value == 0 || value == stepsPerSize / 3
                    || value == 67) {
                canvas.drawRect(cells.get(i).rect, linePaint);
            }
        }

    }

    /**
     * Takes the first cell whose edges include pos, so a pos on a shared edge matches the left
     * cell. A pos of zero or less resets to index 0, while a pos past every cell, or one that
     * lands in cell 0, keeps the old selection. Index 950 of 1901 returns about 1.7496 and the
     * cell value 25.5.
     */
    public double[] getSelectionAt(int pos) {
        if (pos > 0) {
            int size = cells.size();
            for (int i = 0; i < size; i++) {
                Rect rect = cells.get(i).rect;
                if (rect.left <= pos && pos <= rect.right) {
                    if (selectedIndex != i) {
                        if (i != 0)
                            selectedIndex = i;
                    }

                    break;
                }
            }
        } else
            selectedIndex = 0;
        double value = 0;
        int size = cells.size();
        // With no cells both results stay 0, because the index check below also fails.
        if (size > 0)
            value = minValue + (maxValue * 1d - minValue * 1d)
                    * ((selectedIndex + 0d) / size);

        return new double[] {
                value,
                selectedIndex < cells.size() ? cells.get(selectedIndex).value
                        : 0d };
    }

    /**
     * Reverses the linear mapping in getSelectionAt. For value 1.75 with 1901 cells, 0.75 / (1.5 /
     * 1901) truncates to index 950, and that cell's center x is returned. An index at or past the
     * last cell returns the view width. A value below minValue gives a negative index that matches
     * no cell and returns 0.
     */
    public int findCellCenter(float value) {
        float baseValue = value - minValue;
        int count = cells.size();
        int index = (int) ((baseValue) / ((maxValue - minValue) / count));
        if (index < count - 1) {
            for (int i = 0; i < count; i++) {
                if (i == index) {
                    return cells.get(i).rect.centerX();
                }
            }
        } else
            return getWidth();
        return 0;
    }

    /**
     * Clamps a size into 16..35 and maps it linearly onto 1..2.5; size 25 gives 1 + 1.5 × 9 / 19,
     * about 1.711.
     */
    public float toValue(int size) {
        size = Math.min(maxSize, Math.max(minSize, size));

        return minValue + (maxValue - minValue) * (size - minSize)
                / (maxSize - minSize + 0f);
    }

    /**
     * One ruler cell: its rectangle in view coordinates and the size it stands for, such as 25.5.
     */
    private class Cell {
        Rect rect;
        double value;

        public Cell(Rect rect, double value) {
            this.rect = rect;
            this.value = value;
        }
    }
}
