/*
 * Lays out adapter-supplied item views as a horizontally scrolling strip with small action cells
 * between and after them, and lets the user scroll, tap, and long-press-drag items into a new
 * order. onLayout builds wrapper children on the first pass after the adapter or its data changes,
 * then only repositions them at the current scrollOffset. pointAt and the hit-test helpers share
 * scrollOffset, compactRow and showExtraItem to map between indices and pixels. onTouchEvent
 * drives a long-press timer, startDrag, onDragMove and endDrag, while a Handler-posted runnable
 * runs edge autoscroll, fling decay and overscroll spring-back. A committed drag reorders the
 * children and the scenes list in step and reports to the adapter and the AddItemListener.
 */
package com.rd.veuisdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Point;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.rd.lib.utils.CoreUtils;
import com.rd.vecore.models.Scene;
import com.rd.vecore.models.Transition;
import com.rd.veuisdk.R;

import java.util.ArrayList;
import java.util.Collections;

@SuppressWarnings("deprecation")
@SuppressLint("WrongCall")
public class DraggableAddGridView extends ViewGroup {
    /**
     * Duration in milliseconds of the lift fade and the shift animations; it is static, so a
     * change affects every instance.
     */
    public static int animationDuration = 150;
    /**
     * Default gap between items
     */
    private int gap;
    /**
     * Height and width of items
     */
    private int itemWidth;
    private int itemHeight;

    private int densityDpi;

    /**
     * When set before the add cells are built, each one is disabled and made non-clickable in
     * onLayout, and onItemClicked ignores taps on add cells while it is set.
     */
    private boolean childrenDisabled;
    /**
     * Number of columns
     */
    private int columns;
    /**
     * Pixel offset of virtual grid top
     */
    private int scrollOffset = 0;
    /**
     * Scroll velocity kept after a drag
     */
    protected float scrollVelocity = 0;
    /**
     * Handler to perform oprations in Runnables
     */
    protected Handler handler = new Handler();
    /**
     * Supplies the item views and receives move and drop notifications; onLayout does nothing
     * while it is null.
     */
    protected DraggableGridView.DragAdapter adapter;
    private DataChangeObserver dataObserver;
    /**
     * Index of the item being dragged, or -1
     */
    protected int draggedPosition = -1;
    /**
     * Most recent touch point in view pixels; hitPosition, liftItem and the edge autoscroll all
     * read it.
     */
    protected int lastX = -1;
    protected int lastY = -1;
    /**
     * Slot the dragged item would land on if dropped now, or -1; endDrag commits a move only when
     * it is set.
     */
    protected int targetPosition = -1;
    /**
     * Touch-down point, used by scrollToDragged and scrollToPosition to keep the dragged item near
     * where the finger first landed.
     */
    private int startX = -1;
    private int startY = -1;
    /**
     * True from touch-down until one move scrolls the strip by more than 2 px; startDrag refuses
     * to begin once it is false.
     */
    private boolean tapping = true;
    private boolean touchActive = false;
    private boolean moved = false;
    /**
     * Shifted position of each child, -1 if not shifted
     */
    protected ArrayList<Integer> positionMap = new ArrayList<>();
    /**
     * Adapter item count, and the boundary between item holders (child indices below it) and add
     * cells (indices from it).
     */
    private int itemCount;
    /**
     * Set by the long-press runnable so the next onMeasure scrolls to the dragged item; cleared
     * after that measure and on up or cancel.
     */
    private boolean needScroll;

    private static int ORIENTATION_VERTICAL = 1;
    private static int ORIENTATION_HORIZONTAL = 0;
    private int orientation = ORIENTATION_HORIZONTAL;

    /**
     * Scroll offset applied once scrolling has settled
     */
    private int pendingScroll = 0;
    /**
     * Ticks every 25 ms while there is work: edge autoscroll during a drag, fling decay after
     * release, and spring-back from overscroll, each tick ending with a relayout at the new
     * offset.
     */
    protected Runnable scrollRunnable = new Runnable() {
        public void run() {
            if (draggedPosition != -1) {
                int p, min, max;
                // While dragging, a finger within a third of a cell of either edge scrolls 20 px
                // per tick toward that edge, provided scrolling that way is still possible.
                if (orientation == ORIENTATION_VERTICAL) {
                    p = lastY;
                    min = cellSize / 3;
                    max = getBottom() - getTop() - cellSize / 3;
                } else {
                    p = lastX;
                    min = cellSize / 3;
                    max = getRight() - getLeft() - cellSize / 3;
                }
                if (p < min && scrollOffset > 0) {
                    scrollOffset -= 20;
                } else if (p > max && scrollOffset < maxScroll()) {
                    scrollOffset += 20;
                }
            } else if (scrollVelocity != 0 && !touchActive) {
                // Fling decay: the last move delta is added and then halved each tick, so a delta
                // of 16 adds 16+8+4+2+1 px; fractional steps truncate away in the int offset and
                // the velocity is zeroed below 0.25.
                scrollOffset += scrollVelocity;
                scrollVelocity *= 0.5;
                if (Math.abs(scrollVelocity) < 0.25) {
                    scrollVelocity = 0;
                }
            }
            // Keeps ticking while spring-back still moves the offset or a drag is active;
            // otherwise the loop stops until a touch or layout posts it again.
            if (clampScroll() || draggedPosition != -1) {
                handler.postDelayed(this, 25);
            } else if (pendingScroll != 0) {
                // A pending offset is applied in one jump once motion has settled, with one more
                // tick scheduled to clamp and lay it out.
                scrollOffset = pendingScroll;
                pendingScroll = 0;
                handler.postDelayed(this, 25);
                return;
            }
            onLayout(true, getLeft(), getTop(), getRight(), getBottom());
        }
    };
    private boolean longPressed = false;
    /**
     * Mode entered on long press: items are packed at itemWidth spacing with the add cells hidden;
     * a move past the touch threshold, touch-up and endDrag all leave it.
     */
    private boolean compactRow;
    /**
     * Fires after the system long-press timeout unless a move cancels it; it starts a drag at the
     * touched item, enters compact mode and asks onMeasure to scroll the dragged item into view.
     */
    private Runnable longPressRunnable = new Runnable() {
        public void run() {
            longPressed = true;
            needScroll = true;
            startDrag();
            compactRow = true;
            removeCallbacks(this);
        }
    };
    /**
     * Size of a grid cell
     */
    private int cellSize;
    /**
     * Width of the add cell between neighbouring items, four gaps wide.
     */
    private int extraWidth;

    private DraggableGridView.OnDragListener dragListener;

    /**
     * The context must be an Activity outside the layout editor, because the display density is
     * read through its window manager.
     */
    public DraggableAddGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler.removeCallbacks(scrollRunnable);
        // Starts the scroll loop half a second after construction; removing a pending copy first
        // keeps only one queued.
        handler.postAtTime(scrollRunnable, SystemClock.uptimeMillis() + 500);

        setChildrenDrawingOrderEnabled(true);

        DisplayMetrics dm = new DisplayMetrics();
        if (!isInEditMode()) {
            ((Activity) context).getWindowManager().getDefaultDisplay()
                    .getMetrics(dm);
            densityDpi = dm.densityDpi;
        } else {
            // The layout editor gets the baseline 160 dpi, so the vertical column calculation
            // treats pixels as dp.
            densityDpi = 160;
        }

        // Pixel defaults; setItemSize replaces cellSize, and vertical measuring recomputes both
        // cellSize and gap.
        cellSize = CoreUtils.dpToPixel(90);
        gap = CoreUtils.dpToPixel(5);
        extraWidth = gap * 4;
        innerLeft = CoreUtils.dpToPixel(5);
        innerTop = CoreUtils.dpToPixel(5);
    }

    public void setDragListener(DraggableGridView.OnDragListener dragListener) {
        this.dragListener = dragListener;
    }

    public void setChildrenDisabled(boolean childrenDisabled) {
        this.childrenDisabled = childrenDisabled;
    }

    /**
     * Takes dimension resource ids, not pixels; the larger size becomes cellSize, which sizes
     * dragged views and drives the drag scroll math. Call it before the first layout, since
     * children are sized from these values when created.
     */
    public void setItemSize(int widthRes, int heightRes) {
        itemWidth = Math.round(getResources().getDimension(widthRes));
        itemHeight = Math.round(getResources().getDimension(heightRes));
        cellSize = Math.max(itemWidth, itemHeight);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        clickListener = listener;
    }

    /**
     * Each child added here gets a -1 positionMap entry, keeping the map index-aligned with the
     * children that animateShift reads.
     */
    @Override
    public void addView(View child) {
        super.addView(child);
        positionMap.add(-1);
    }

    @Override
    public void removeViewAt(int position) {
        super.removeViewAt(position);
        positionMap.remove(position);
    }

    /**
     * Works in two modes: when cachedCount differs from itemCount it creates or rebinds every
     * child, otherwise it only repositions existing ones at the current scroll offset. Every
     * index-based lookup in the class relies on item holders coming first and add cells after
     * them. The scroll loop, onDragMove and commitMove also call it directly to apply a new
     * offset.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Positions dragged items freely
        if (adapter == null) {
            return;
        }

        // If items are added
        if (cachedCount != itemCount) {
            // One column per item makes positionAt's row*columns+col equal to the column in a
            // single row.
            if (orientation == ORIENTATION_HORIZONTAL) {
                columns = itemCount;
            }
            // Create children to hold item views
            for (int i = 0; i < itemCount; ++i) {
                ItemHolder c = null;
                if (i < getChildCount()) {
                    // An add cell sitting at an item index cannot be rebound as an item, so that
                    // slot is skipped.
                    if (getChildAt(i) instanceof AddItemHolder) {
                        continue;
                    }
                    c = (ItemHolder) getChildAt(i);
                }
                // Create View
                View view = adapter.getView(i, c, this);
                // Reuse cached click view
                if (c == null) {
                    c = new ItemHolder(getContext(), view);
                    addView(c);
                } else {
                    view = c.getItemView();
                }

                // The adapter view must already carry LayoutParams; they are overwritten so every
                // item is exactly itemWidth by itemHeight.
                ViewGroup.LayoutParams lp = view.getLayoutParams();

                lp.width = itemWidth;
                lp.height = itemHeight;

                view.setLayoutParams(lp);

                // Measure the new item
                int widthSpec = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY);
                int heightSpec = MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY);
                view.measure(getChildMeasureSpec(widthSpec, 0, lp.width), getChildMeasureSpec(heightSpec, 0, lp.height));

                // Place the new child view
                Point xy = pointAt(i);
                // Horizontal holders start gap px above pointAt's y (which is gap), so their top
                // is 0; they are one gap wider than the item to fit the inset inner view.
                if (orientation == ORIENTATION_HORIZONTAL) {
                    c.layout(xy.x, xy.y - gap, xy.x + itemWidth + gap, xy.y + itemHeight);
                } else {
                    c.layout(xy.x, xy.y, xy.x + itemWidth + gap, xy.y + itemHeight + gap);
                }
            }
            if (!compactRow) {
                //如果不是compactRow模式，建一个小Item来加场景
                for (int i = 0; i <= itemCount; ++i) {
                    // With showExtraItem the trailing sort cell (i == itemCount) is left out,
                    // giving itemCount add cells instead of itemCount+1.
                    if (showExtraItem &&i==itemCount) {
                        continue;
                    }
                    AddItemHolder c = null;
                    if (i < getChildCount()) {
                        // Existing add cells are found at itemCount+i, relying on the
                        // items-then-add-cells order.
                        c = (AddItemHolder) getChildAt(itemCount + i);
                    }
                    // Create View
                    View view = c == null ? LayoutInflater.from(getContext()).inflate(R.layout.item_add_view, null) : c.getItemView();
                    // Reuse cached click view
                    if (c == null) {
                        // The cell after the last item becomes type 1, the one past the end type
                        // 2, and every other cell is a type 0 cell between two items.
                        if (i == itemCount - 1) {//额外的position
                            c = new AddItemHolder(getContext(), view, 1);
                        } else if (i == itemCount) {
                            c = new AddItemHolder(getContext(), view, 2);
                        } else {
                            c = new AddItemHolder(getContext(), view, 0);
                        }
                        addView(c);
                    } else {
                        c.getItemView();
                    }

                    // Trailing buttons get full item size; cells between items are only extraWidth
                    // wide.
                    if (i == itemCount - 1 || i == itemCount) {
                        view.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, itemHeight));
                        view.measure(itemWidth, itemHeight);
                    } else {
                        //计算转场
                        if (i < scenes.size()) {
                            // The cell after item i shows scene i's transition title only when
                            // canSplitAt(i+1) allows a transition there, otherwise the fixed
                            // fallback text; setScenes must have been called, as scenes.size() is
                            // read here.
                            Scene scene = scenes.get(i);
                            Transition transition = scene.getTransition();
                            if (transition != null) {
                                if (canSplitAt(i + 1))
                                    c.setTransitionTitle(transition.getTitle());
                                else
                                    c.setTransitionTitle("无");
                            } else {
                                c.setTransitionTitle("无");
                            }
                        }

                        view.setLayoutParams(new ViewGroup.LayoutParams(extraWidth, itemHeight));
                        view.measure(extraWidth, itemHeight);
                    }

                    // Place the new child view
                    Point xy = pointAt(i);
                    // Type 1 sits one gap right of the last item, and type 2 starts exactly at
                    // type 1's right edge because its pointAt lies one period further. A type 0
                    // cell straddles the item's right edge: with itemWidth 100 and extraWidth 20
                    // at 1x density, the cell after item 0 spans x 95 to 128.
                    if (i == itemCount - 1) {
                        c.layout(xy.x + itemWidth + gap, xy.y - gap, xy.x + itemWidth * 2 + gap, xy.y + itemHeight);
                    } else if (i == itemCount) {
                        c.layout(xy.x + itemWidth - extraWidth + gap, xy.y - gap, xy.x + itemWidth * 2 - extraWidth + gap,
                                xy.y + itemHeight);
                    } else {
                        c.layout(xy.x + itemWidth - CoreUtils.dpToPixel(5), xy.y - gap,
                                xy.x + itemWidth + extraWidth + CoreUtils.dpToPixel(8), xy.y + itemHeight);
                    }

                    // Disabling also hides the cell's label and disables its add icon through
                    // AddItemHolder.setEnabled.
                    if (childrenDisabled) {
                        c.setEnabled(false);
                        c.setClickable(false);
                    }
                }
            }

            // Marks creation done so later passes only reposition, and restarts the scroll loop to
            // clamp the offset to the new content.
            cachedCount = itemCount;
            handler.postDelayed(scrollRunnable, 25);

        } else {
            try {
                // Only update the layout of the existing children
                for (int i = 0; i < itemCount; ++i) {
                    // The dragged item is skipped because onDragMove lays it out under the finger.
                    if (i != draggedPosition) {
                        Point pos = pointAt(i);
                        View c = getChildAt(i);
                        if (orientation == ORIENTATION_HORIZONTAL) {
                            c.layout(pos.x, pos.y - gap, pos.x + itemWidth + gap, pos.y + itemHeight);
                        } else {
                            c.layout(pos.x, pos.y, pos.x + itemWidth + gap, pos.y + itemHeight + gap);
                        }
                    }
                }
                if (!compactRow) {
                    for (int i = itemCount; i < getChildCount(); i++) {
                        // Add cell k is placed relative to item k. With showExtraItem, type 0
                        // cells use half-gap and one-and-a-half-gap insets instead of the 5 dp and
                        // 8 dp ones used elsewhere.
                        Point pos = pointAt(i - itemCount);
                        View c = getChildAt(i);
                        c.setVisibility(View.VISIBLE);
                        if (showExtraItem) {
                            if (i == getChildCount() - 1) {
                                c.layout(pos.x + itemWidth + gap, pos.y - gap, pos.x + itemWidth * 2 + gap, pos.y + itemHeight);
                            } else {
                                c.layout(pos.x + itemWidth - gap / 2, pos.y - gap, (int) (pos.x + itemWidth + extraWidth + 1.5 * gap), pos.y + itemHeight);
                            }
                        } else {
                            if (i == getChildCount() - 2) {
                                c.layout(pos.x + itemWidth + gap, pos.y - gap, pos.x + itemWidth * 2 + gap, pos.y + itemHeight);
                            } else if (i == getChildCount() - 1) {
                                c.layout(pos.x + itemWidth - extraWidth + gap, pos.y - gap, pos.x + itemWidth * 2 - extraWidth + gap,
                                        pos.y + itemHeight);
                            } else {
                                c.layout(pos.x + itemWidth - CoreUtils.dpToPixel(5), pos.y - gap, pos.x + itemWidth + extraWidth + CoreUtils.dpToPixel(8),
                                        pos.y + itemHeight);
                            }
                        }
                    }
                } else {
                    // Compact mode hides the add cells rather than removing them, so leaving the
                    // mode only makes them visible again.
                    for (int i = itemCount; i < getChildCount(); i++) {
                        View c = getChildAt(i);
                        c.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Performs the one-shot scroll to the dragged item requested by a long press, before
        // sizing.
        if (needScroll) {
            scrollToDragged();
        }
        needScroll = false;

        int h = itemHeight;
        int w = itemWidth;
        // Measure width and height by MeasureSpecs
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            w = MeasureSpec.getSize(widthMeasureSpec);
        }
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            h = MeasureSpec.getSize(heightMeasureSpec);
        }

        // If orientation is vertical, calculate the number of columns
        if (orientation != ORIENTATION_HORIZONTAL) {
            // Vertical grids derive columns from the width in dp: after subtracting 140, each
            // further column needs 120, 140, 160 dp and so on. At 480 px and 160 dpi this gives 5
            // columns, cellSize round(96*0.9)=86 and gap (480-430)/6=8.
            columns = 2;
            float rowWidth = w / (densityDpi / 160.f) - 140;
            int step = 120;
            while (rowWidth > 0) {
                columns += 1;
                rowWidth -= step;
                step += 20;
            }
            cellSize = w / columns;
            cellSize = Math.round(cellSize * 0.9f);
            gap = (w - cellSize * columns) / (columns + 1);
        } else {
            // The row height ignores the parent's height spec: one item plus a gap above and
            // below.
            h = itemHeight + gap * 2;
        }

        setMeasuredDimension(w, h);
    }

    /**
     * Draws the dragged child last so it stays on top, shifting the children after it down by one;
     * with 4 children and child 1 dragged the order is 0, 2, 3, 1.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        if (draggedPosition == -1) {
            return i;
        } else if (i == childCount - 1) {
            return draggedPosition;
        } else if (i >= draggedPosition) {
            return i + 1;
        }
        return i;
    }

    /**
     * Returns the index of the child that contains the coordinates given.
     *
     * @param x X-coordinate of the point
     * @param y Y-coordinate of the point
     * @return The index of the item that contains the point, or -1 if no item
     * contains the point.
     */
    public int positionAt(int x, int y) {
        int col = -1;
        int row = -1;
        int index;
        // The scroll offset is added along the scrolling axis, y for vertical grids (column capped
        // at 3) and x for horizontal rows.
        if (orientation == ORIENTATION_VERTICAL) {
            col = slotAt(x);
            if (col > 3) {
                col = 3;
            }
            row = pageAt(scrollOffset + y);
        } else {
            if (compactRow) {
                col = columnAt(scrollOffset + x);
            } else {
                col = slotAt(scrollOffset + x);
            }
            row = pageAt(y);
        }

        if (col != -1 && row != -1) {
            index = row * columns + col;

            // Indices past the last child are rejected.
            if (index >= getChildCount()) {
                index = -1;
            }
        } else {
            index = -1;
        }
        return index;
    }

    /**
     * Compact-mode x to item index: itemWidth steps after a leading gap, with x inside that gap
     * giving -1.
     */
    protected int columnAt(int x) {
        x -= gap;
        for (int col = 0; x >= 0; col++) {
            if (x < itemWidth) {
                return col;
            }
            x -= itemWidth;
        }
        return -1;
    }

    /**
     * Normal-row x to child index: each itemWidth+extraWidth period holds item col, then add cell
     * itemCount+col. With itemWidth 100, extraWidth 20 and gap 5, x 110 hits the add cell after
     * item 0 and x 130 hits item 1. Item columns at or past itemCount, and a hit on the last
     * child, return -1.
     */
    protected int slotAt(int x) {
        x -= gap;
        for (int col = 0; x >= 0; col++) {
            if (x < itemWidth) {
                return col >= itemCount ? -1 : col;
            } else if (x < extraWidth + itemWidth) {
                if (col + itemCount == getChildCount() - 1) {
                    return -1;
                } else {
                    return col + itemCount;
                }
            }
            x -= itemWidth + extraWidth;
        }
        return -1;
    }

    /**
     * Counts cellSize steps below a leading gap, returning -1 above it.
     */
    protected int pageAt(int y) {
        y -= gap;
        for (int page = 0; y >= 0; page++) {
            if (y < cellSize) {
                return page;
            }
            y -= cellSize;
        }
        return -1;
    }

    /**
     * Hit-tests a quarter item width on each side of the finger; a slot exists only when the two
     * samples differ, meaning the finger is near a boundary. The right-hand hit wins, else the
     * slot after the left one. Removing the dragged item shifts later slots left, so targets after
     * it drop by one: dragging item 0 with samples 2 and 3 yields 2.
     */
    protected int dropPositionAt(int x, int y) {
        int page = pageAt(scrollOffset + y);
        if (page == -1) {
            return -1;
        }
        int index = positionAt(x - itemWidth / 4, y);
        int index2 = positionAt(x + itemWidth / 4, y);
        if ((index == -1 && index2 == -1) || index == index2) {
            return -1;
        }
        if (index2 > -1) {
            index = index2;
        } else if (index > -1) {
            index = index + 1;
        } else {
            index = -1;
        }
        if (draggedPosition < index) {
            return index - 1;
        }

        return index;
    }

    /**
     * Slot i's position in view pixels, already shifted by scrollOffset. Normal rows step by
     * itemWidth+extraWidth (slot 2 with 100 and 20 starts at 240 minus the offset), compact rows
     * by itemWidth alone, and y is gap in both.
     */
    protected Point pointAt(int i) {
        Point out = new Point();
        int cx = i % columns;
        int cy = i / columns;
        if (compactRow) {
            out.x = itemWidth * i - scrollOffset;
            out.y = gap;
        } else if (orientation == ORIENTATION_VERTICAL) {
            out.x = cx * (cellSize + gap) + gap;
            out.y = cy * cellSize - scrollOffset;
        } else {
            out.x = (itemWidth + extraWidth) * i - scrollOffset;
            out.y = gap;
        }
        return out;
    }

    /**
     * Returns the child index of the given view.
     *
     * @param v The interesting view
     * @return The index of the view, or -1 if it is not a child.
     */
    public int columnOf(View v) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) == v) {
                return i;
            }
        }
        return -1;
    }

    protected OnClickListener clickListener;
    private boolean showExtraItem;

    /**
     * Item holder taps reach the OnItemClickListener with the inner view and child index. Add cell
     * taps select that cell and report its gap index (child index minus itemCount); an
     * AddItemListener must be set, as it is called without a check.
     */
    public void onItemClicked(View item) {
        if (item instanceof DraggableAddGridView.ItemHolder) {
            int idx = columnOf(item);
            if (idx >= 0 && itemClickListener != null) {
                ItemHolder holder = (ItemHolder) item;
                itemClickListener.onItemClick(null, holder.getItemView(), idx, -1);
            }
        } else if (item instanceof DraggableAddGridView.AddItemHolder && !childrenDisabled) {
            int idx = columnOf(item);
            // With showExtraItem only the last child is a trailing button, otherwise the last two
            // are; those are never selected here.
            if (showExtraItem) {
                if (idx < getChildCount() - 1) {
                    AddItemHolder holder = (AddItemHolder) item;
                    clearSelection();
                    holder.setSelected(true);
                    addItemListener.onItemSelected(idx - itemCount);
                }
            } else {
                if (idx < getChildCount() - 2) {
                    AddItemHolder holder = (AddItemHolder) item;
                    clearSelection();
                    holder.setSelected(true);
                    addItemListener.onItemSelected(idx - itemCount);
                }
            }
        }
    }

    /**
     * Starts only while the touch is still a tap and the hit lands on an item rather than an add
     * cell; the lifted child goes to the drag listener. Returns whether a drag began.
     */
    protected boolean startDrag() {
        boolean started = false;
        if (tapping) {
            int index = hitPosition();
            if (index < itemCount && index != -1) {
                draggedPosition = index;
                View child = liftItem(true);
                if (dragListener != null) {
                    dragListener.onDragStarted(draggedPosition, child);
                }
                started = true;
            }
        }
        return started;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Resets all per-gesture state; with more than one child it arms the long-press
            // runnable.
            case MotionEvent.ACTION_DOWN:
                longPressed = false;
                compactRow = false;
                tapping = true;
                lastX = (int) event.getX();
                lastY = (int) event.getY();
                startX = lastX;
                startY = lastY;
                touchActive = true;
                moved = false;
                draggedPosition = -1;
                setTouchedPressed(true);
                if (getChildCount() > 1) {
                    postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                }
                break;
            // Up and cancel are handled alike, and a still-lifted item is made visible again
            // first.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (-1 != draggedPosition) {
                    liftItem(false);
                }

                // A long press that never moved only tells the drag listener it finished,
                // committing nothing. Otherwise a touch without movement counts as a click on the
                // hit child, and endDrag commits any reorder and resets state.
                if (longPressed) {
                    if (dragListener != null) {
                        dragListener.onDragFinished();
                    }
                } else {
                    if (!moved) {
                        onItemClicked(hitView());
                    }

                    endDrag(false);
                    removeCallbacks(longPressRunnable);
                }

                compactRow = false;
                longPressed = false;
                needScroll = false;
                draggedPosition = -1;

                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                // A jump of over 20 px in x or 15 px in y from the last recorded point cancels the
                // long press and leaves compact mode. While longPressed holds, moves are ignored,
                // so a lifted item only follows the finger once this threshold is crossed.
                if (Math.abs(event.getX() - lastX) > 20 || Math.abs(event.getY() - lastY) > 15) {
                    longPressed = false;
                    needScroll = false;
                    moved = true;
                    compactRow = false;
                    removeCallbacks(longPressRunnable);
                }

                if (!longPressed) {
                    onDragMove((int) event.getX(), (int) event.getY());
                }
                break;
        }
        return true;
    }

    /**
     * Handles both dragging and scrolling. delta is the finger travel against the scroll axis, so
     * moving left by 10 px raises scrollOffset by 10 and the content follows the finger.
     */
    public void onDragMove(int x, int y) {
        int delta = 0;
        if (orientation == ORIENTATION_VERTICAL) {
            delta = lastY - y;
        } else {
            delta = lastX - x;
        }

        if (draggedPosition != -1) {
            // The dragged child keeps the finger's horizontal offset within it and is pinned to
            // the top edge as a cellSize square.
            int l = x - dragOffsetX;
            getChildAt(draggedPosition).layout(l, 0, l + cellSize, 0 + cellSize);

            int position = dropPositionAt(x, y);

            // Slots past the items, such as add cells, are clamped to the last item index.
            if (position >= itemCount) {
                position = itemCount - 1;
            }

            // Neighbours are reanimated only when the slot changes.
            if (targetPosition != position && position != -1) {
                animateShift(position);
                targetPosition = position;
            }
            // Restarting the loop at once lets edge autoscroll react to this position without
            // waiting for the next tick.
            handler.removeCallbacks(scrollRunnable);
            handler.post(scrollRunnable);

        } else {
            // Without a drag the strip scrolls, and clampScroll lets it overscroll while the
            // finger is down.
            scrollOffset += delta;
            clampScroll();
            if (Math.abs(delta) > 2) {
                tapping = false;
            }
            onLayout(true, getLeft(), getTop(), getRight(), getBottom());
        }

        lastX = x;
        lastY = y;
        // The last delta becomes the fling velocity that the loop decays after release.
        scrollVelocity = delta;

        if (scrollVelocity != 0) {
            setTouchedPressed(false);
        }
    }

    /**
     * Commits the move when a target was chosen, otherwise snaps the item back to its slot.
     * Clearing the animation drops liftItem's faded fill-after. The adapter is told the drop at
     * draggedPosition, which commitMove has already walked to the final index. State is reset even
     * with no active drag, and the loop restarts to settle the offset.
     */
    private void endDrag(boolean onClick) {
        compactRow = false;
        if (draggedPosition != -1) {
            View view = getChildAt(draggedPosition);
            if (targetPosition != -1) {
                commitMove();
            } else {
                Point xy = pointAt(draggedPosition);
                view.layout(xy.x, xy.y, xy.x + cellSize, xy.y + cellSize);
            }
            view.clearAnimation();
            if (view instanceof ImageView) {
                ((ImageView) view).setAlpha(255);
            }
            if (adapter != null) {
                adapter.onItemDropped(draggedPosition);
            }
            if (onClick) {
                onItemClicked(view);
            }
        }
        touchActive = false;
        tapping = false;
        targetPosition = -1;
        draggedPosition = -1;
        handler.removeCallbacks(scrollRunnable);
        handler.post(scrollRunnable);
        setTouchedPressed(false);
    }

    /**
     * Applies to whichever child is under the last touch point; a miss yields a null view and is
     * ignored.
     */
    private void setTouchedPressed(boolean pressed) {
        View v = hitView();
        if (v != null) {
            v.setPressed(pressed);
        }
    }

    /**
     * Finger position relative to the lifted item's slot, minus 5 px, so the item keeps the same
     * spot under the finger while dragged.
     */
    private int dragOffsetY;
    private int dragOffsetX;

    /**
     * Lays the child at its slot shifted 5 px right and down, then applies a fill-after alpha
     * animation. When lifting it fades to transparent; when dropping it is held at full opacity,
     * which shows it again.
     */
    protected View liftItem(boolean withAnimation) {
        View lifted = getChildAt(draggedPosition);

        // Place the item under the touch point
        Point point = pointAt(draggedPosition);
        dragOffsetX = lastX - point.x - 5;
        dragOffsetY = lastY - point.y - 5;

        int dragViewOnScreenX = lastX - dragOffsetX;
        int dragViewOnScreenY = lastY - dragOffsetY;

        lifted.layout(dragViewOnScreenX, dragViewOnScreenY, dragViewOnScreenX + cellSize, dragViewOnScreenY + cellSize);

        AlphaAnimation alphaAnim = null;
        if (withAnimation) {
            alphaAnim = new AlphaAnimation(1, 0);
        } else {
            alphaAnim = new AlphaAnimation(1, 1);
        }
        alphaAnim.setDuration(animationDuration);
        alphaAnim.setFillEnabled(true);
        alphaAnim.setFillAfter(true);

        lifted.clearAnimation();
        lifted.startAnimation(alphaAnim);
        lifted.setPressed(false);
        return lifted;
    }

    /**
     * Animates each other item toward the slot it would take if the drop happened at position.
     * Moving right pulls items in (dragged, position] one slot left; moving left pushes items in
     * [position, dragged) one slot right. Dragging item 1 to 3 moves items 2 and 3 into slots 1
     * and 2.
     */
    protected void animateShift(final int position) {
        for (int i = 0; i < itemCount; ++i) {
            View v = getChildAt(i);
            if (i == draggedPosition) {
                continue;
            }
            int newPosition = i;
            if (draggedPosition < position) {
                // Shift left
                if (i >= draggedPosition + 1 && i <= position) {
                    newPosition--;
                }
            } else if (position < draggedPosition) {
                // Shift right
                if (i >= position && i < draggedPosition) {
                    newPosition++;
                }
            }

            int oldPosition = i;
            // positionMap holds the slot each item currently shows at after earlier shifts, so an
            // animation starts where the item visibly is, not at its laid-out slot.
            if (positionMap.get(i) != -1) {
                oldPosition = positionMap.get(i);
            }

            if (oldPosition == newPosition) {
                continue;
            }
            Point oldXY = pointAt(oldPosition);
            Point newXY = pointAt(newPosition);
            // Both endpoints are relative to the laid-out position; subtracting gap cancels the
            // holder sitting gap above pointAt's y, so rows animate with no vertical travel.
            Point delta = new Point(oldXY.x - v.getLeft(), oldXY.y - v.getTop() - gap);
            Point preTrans = new Point(newXY.x - v.getLeft(), newXY.y - v.getTop() - gap);
            AlphaAnimation alphaAnim = new AlphaAnimation(1, 1);
            alphaAnim.setDuration(animationDuration);
            AnimationSet animSet = new AnimationSet(true);
            // Fill-after keeps each item at its new slot until commitMove clears the animations.
            animSet.setFillEnabled(true);
            animSet.setFillAfter(true);
            TranslateAnimation translate = new TranslateAnimation(Animation.ABSOLUTE, delta.x, Animation.ABSOLUTE, preTrans.x, Animation.ABSOLUTE,
                    delta.y, Animation.ABSOLUTE, preTrans.y);
            translate.setDuration(animationDuration);
            animSet.addAnimation(alphaAnim);
            animSet.addAnimation(translate);
            v.clearAnimation();
            v.startAnimation(animSet);
            positionMap.set(i, newPosition);
        }
    }

    /**
     * The adapter is told first. Then the item holders are detached, the dragged one is walked to
     * targetPosition by adjacent swaps, and scenes is swapped in the same steps so its order
     * matches the views.
     */
    protected void commitMove() {
        if (adapter != null) {
            adapter.onItemMoved(draggedPosition, targetPosition);
        }
        ArrayList<View> children = new ArrayList<View>();
        for (int i = 0; i < itemCount; ++i) {
            getChildAt(i).clearAnimation();
            children.add(getChildAt(i));
        }
        removeAllViews();

        // Swap views around to mimic final arrangement
        while (draggedPosition != targetPosition) {
            if (targetPosition == children.size()) {
                children.add(children.remove(draggedPosition));
                draggedPosition = targetPosition;
            } else if (draggedPosition < targetPosition) {
                Collections.swap(children, draggedPosition, draggedPosition + 1);
                Collections.swap(scenes, draggedPosition, draggedPosition + 1);
                draggedPosition += 1;
            } else if (draggedPosition > targetPosition) {
                Collections.swap(children, draggedPosition, draggedPosition - 1);
                Collections.swap(scenes, draggedPosition, draggedPosition - 1);
                draggedPosition -= 1;
            }
        }

        // The listener receives the reordered list and the moved scene's final index.
        addItemListener.onScenesChanged(scenes, draggedPosition);

        // Resetting positionMap stops any item from keeping a stale shift, and getView rebinds
        // each holder to the adapter's data at its new index.
        for (int i = 0; i < children.size(); ++i) {
            positionMap.set(i, -1);
            addView(children.get(i));
            adapter.getView(i, children.get(i), this);
        }

        // Update scroll
        onLayout(true, getLeft(), getTop(), getRight(), getBottom());
        // Scrolls so the moved item sits near the original touch x, using cellSize+extraWidth
        // steps.
        scrollToPosition();
    }

    /**
     * Puts the dragged item at the touch-down x in cellSize steps: with cellSize 100, item 3 and
     * startX 120 the offset is 180, then it is limited to 0..maxScroll.
     */
    public void scrollToDragged() {
        scrollOffset = cellSize * draggedPosition - startX;
        if (scrollOffset < 0) {
            scrollOffset = 0;
        }
        if (scrollOffset > Math.max(maxScroll(), 0)) {
            scrollOffset = Math.max(maxScroll(), 0);
        }
        clampScroll();
    }

    public void scrollToPosition() {
        scrollOffset = (cellSize + extraWidth) * draggedPosition - startX;
        if (scrollOffset < 0) {
            scrollOffset = 0;
        }
        if (scrollOffset > Math.max(maxScroll(), 0)) {
            scrollOffset = Math.max(maxScroll(), 0);
        }
        clampScroll();
    }

    /**
     * Allows at most half the view size of overscroll beyond 0..maxScroll, zeroing the velocity at
     * that hard limit. Within the overscroll zone, once the finger is up, the offset springs back
     * a third of the excess per call (-30 becomes -20, then -14) and snaps within 3 px. Returns
     * whether the offset changed, which keeps the loop running.
     */
    protected boolean clampScroll() {
        boolean clamped = false;
        int extra;
        if (orientation == ORIENTATION_VERTICAL) {
            extra = getHeight() / 2;
        } else {
            extra = getWidth() / 2;
        }
        int stretch = Math.max(maxScroll(), 0);
        int old = scrollOffset;
        if (scrollOffset < -extra) {
            scrollOffset = -extra;
            scrollVelocity = 0;
        } else if (scrollOffset > stretch + extra) {
            scrollOffset = stretch + extra;
            scrollVelocity = 0;
        } else if (scrollOffset < 0) {
            if (scrollOffset >= -3) {
                scrollOffset = 0;
            } else if (!touchActive) {
                scrollOffset -= scrollOffset / 3;
            }

        } else if (scrollOffset > stretch) {
            if (scrollOffset <= stretch + 3) {
                scrollOffset = stretch;
            } else if (!touchActive) {
                scrollOffset += (stretch - scrollOffset) / 3;
            }
        }
        if (old != scrollOffset) {
            clamped = true;
        }
        return clamped;
    }

    /**
     * Can be negative when the content is shorter than the view, so callers apply max(…, 0).
     * Compact rows end at the last item; normal rows also leave room for the trailing button, and
     * without showExtraItem for the sort cell too.
     */
    protected int maxScroll() {
        int max;
        if (orientation == ORIENTATION_VERTICAL) {
            max = (int) Math.ceil((double) getChildCount() / columns) * cellSize - getHeight() + gap * 2;
        } else {
            int c = itemCount;
            if (compactRow) {
                // Column count equals to the child count, scroll to the end of the last item
                max = c * itemWidth - getWidth();
            } else if (showExtraItem) {
                max = c * (itemWidth + extraWidth) - getWidth() + itemWidth - extraWidth + gap;
            } else {
                max = c * (itemWidth + extraWidth) - getWidth() + itemWidth*2 - extraWidth;
            }
        }
        return max;
    }

    /**
     * onItemSelected gets a tapped type 0 cell's gap index, onScenesChanged gets the reordered
     * scenes after a drag, and onExtraItemClicked gets a tapped trailing button's type, 1 or 2.
     */
    public interface AddItemListener {
        void onItemSelected(int position);
        void onScenesChanged(ArrayList<Scene> scenes, int position);
        void onExtraItemClicked(int type);
    }

    public int hitPosition() {
        return positionAt(lastX, lastY);
    }

    /**
     * Null when nothing is hit, since hitPosition returns -1.
     */
    public View hitView() {
        int idx = hitPosition();
        return getChildAt(idx);
    }

    /**
     * Unregisters the old observer, drops all children and zeroes cachedCount so the next layout
     * rebuilds every holder; with null the view stays empty, as onLayout returns early.
     */
    public void setAdapter(DraggableGridView.DragAdapter adapter) {
        if (this.adapter != null && dataObserver != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
            dataObserver = null;
        }
        removeAllViewsInLayout();
        invalidate();
        cachedCount = 0;
        this.adapter = adapter;
        if (this.adapter != null) {
            itemCount = this.adapter.getItemCount();
            dataObserver = new DataChangeObserver();
            this.adapter.registerDataSetObserver(dataObserver);
        }
        requestLayout();
    }

    /**
     * A changed count discards every child so onLayout recreates them; an unchanged count keeps
     * them and zeroes cachedCount, so each holder is rebound in place.
     */
    class DataChangeObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            if (adapter.getItemCount() != itemCount) {
                removeAllViewsInLayout();
                positionMap.clear();
            }
            cachedCount = 0;
            itemCount = adapter.getItemCount();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            cachedCount = 0;
            requestLayout();
        }
    }

    /**
     * Item count the children were last built for; a mismatch with itemCount sends onLayout into
     * its creation branch.
     */
    private int cachedCount;

    /**
     * Wraps one adapter view at the innerLeft/innerTop inset, so the grid can position and animate
     * the holder without touching the adapter's view; touches reaching it are not consumed and
     * pass to the grid.
     */
    private class ItemHolder extends ViewGroup {
        private View child;

        public ItemHolder(Context context, View c) {
            super(context);
            this.child = c;
            this.addView(child);
        }

        public View getItemView() {
            return child;
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            child.layout(innerLeft, innerTop, innerLeft + itemWidth, innerTop + itemHeight);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                default:
                    break;
            }
            return false;
        }
    }

    /**
     * Type 0 sits between two items with an add icon and a transition title, and is selected
     * through the grid's own tap handling. Types 1 and 2 are trailing buttons whose inner view has
     * a click listener reporting the type.
     */
    public class AddItemHolder extends ViewGroup implements OnClickListener {
        private View itemView;
        private boolean selected;
        private int type;

        public AddItemHolder(Context context, View c, int type) {
            super(context);
            this.type = type;
            this.itemView = c;
            // Type 1 shows only the extra-item icon; type 2 reuses that icon with the sort
            // background and reveals the sort label; type 0 keeps the layout's default visibility.
            if (type == 1) {
                this.itemView.findViewById(R.id.ivExtraItem).setVisibility(View.VISIBLE);
                this.itemView.findViewById(R.id.ivAddItem).setVisibility(View.GONE);
                this.itemView.findViewById(R.id.ivTransition).setVisibility(View.GONE);
                this.itemView.findViewById(R.id.tvTransitionTitle).setVisibility(View.GONE);
                this.itemView.setOnClickListener(this);
            } else if (type == 2) {
                ImageView ivExtraItem = (ImageView) this.itemView.findViewById(R.id.ivExtraItem);
                this.itemView.findViewById(R.id.ivAddItem).setVisibility(View.GONE);
                this.itemView.findViewById(R.id.ivTransition).setVisibility(View.GONE);
                this.itemView.findViewById(R.id.tvTransitionTitle).setVisibility(View.GONE);
                this.itemView.findViewById(R.id.tvItemSort).setVisibility(View.VISIBLE);
                ivExtraItem.setBackgroundResource(R.drawable.edit_sort_button);
                ivExtraItem.setVisibility(View.VISIBLE);
                this.itemView.setOnClickListener(this);
            }
            this.addView(itemView);
        }

        public View getItemView() {
            return itemView;
        }

        @Override
        public void setSelected(boolean selected) {
            // Trailing buttons have no selected state; type 0 cells swap the add icon's background
            // between pressed and normal.
            if (type == 1 || type == 2) {
                return;
            }
            this.selected = selected;

            ImageView iv = (ImageView) itemView.findViewById(R.id.ivAddItem);

            if (this.selected) {
                iv.setBackgroundResource(R.drawable.item_edit_add_press);
            } else {
                iv.setBackgroundResource(R.drawable.item_edit_add_normal);
            }

            invalidate();
        }

        public void setTransitionTitle(String title) {
            TextView titleView = (TextView) itemView.findViewById(R.id.tvTransitionTitle);
            titleView.setText(title);
            invalidate();
        }

        @Override
        public void setEnabled(boolean enabled) {
            super.setEnabled(enabled);
            if (itemView == null) {
                return;
            }
            // Disabling hides the label container and disables the add icon, skipping either view
            // if the layout lacks it.
            View parent = itemView.findViewById(R.id.addItemTvParent);
            if (parent != null) {
                parent.setVisibility(enabled ? View.VISIBLE : View.GONE);
            }
            ImageView v = (ImageView) itemView.findViewById(R.id.ivAddItem);
            if (v != null) {
                v.setEnabled(enabled);
            }
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            if (type == 1) {
                itemView.layout(innerLeft, innerTop, itemWidth, innerTop + itemHeight);
            } else if (type == 2) {
                itemView.layout(innerLeft, innerTop, itemWidth, innerTop + itemHeight);
            } else {
                // Type 0 cells place their view gap px left of the cell's origin; trailing buttons
                // start at the inset.
                itemView.layout(-gap, innerTop, itemWidth, innerTop + itemHeight);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                default:
                    break;
            }
            return false;
        }

        @Override
        public void onClick(View v) {
            addItemListener.onExtraItemClicked(type);
        }
    }

    private int innerLeft;
    private int innerTop;
    private AdapterView.OnItemClickListener itemClickListener;
    private AddItemListener addItemListener;
    private ArrayList<Scene> scenes;

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }

    /**
     * Highlights the add cell for a gap position after clearing others; a position with no child
     * leaves nothing selected.
     */
    public void selectItem(int position) {
        clearSelection();

        AddItemHolder item = (AddItemHolder) getChildAt(itemCount + position);

        if (item != null) {
            item.setSelected(true);
        }
    }

    /**
     * Clears the first itemCount add cells; trailing buttons ignore setSelected.
     */
    public void clearSelection() {
        for (int i = 0; i < itemCount; ++i) {
            AddItemHolder item = (AddItemHolder) getChildAt(itemCount + i);
            if (item != null) {
                item.setSelected(false);
            }
        }
    }

    /**
     * Forgets the drag indices without committing or restoring anything.
     */
    public void resetDrag() {
        targetPosition = -1;
        draggedPosition = -1;
    }

    /**
     * Ends a drag from outside, committing any chosen move and treating the dropped item as
     * clicked.
     */
    public void finishDrag() {
        endDrag(true);
    }

    public void setAddItemListener(AddItemListener addItemListener) {
        this.addItemListener = addItemListener;
    }

    /**
     * Needed before add cells are laid out or a drag commits; commitMove reorders this same list
     * in place.
     */
    public void setScenes(ArrayList<Scene> scenes) {
        this.scenes = scenes;
    }

    /**
     * A transition fits at boundary pos, between scenes pos-1 and pos, only inside the list and
     * when both neighbours last at least 0.5 in getDuration's units; pos 0 and pos at or past the
     * end are refused.
     */
    private boolean canSplitAt(int pos) {
        boolean can = true;
        if (pos == 0) {
            can = false;
        } else if (pos >= scenes.size()) {
            can = false;
        } else {
            Scene prev = scenes.get(pos - 1);
            Scene next = scenes.get(pos);
            if (prev.getDuration() < 0.5f || next.getDuration() < 0.5f) {
                can = false;
            }
        }
        return can;
    }

    /**
     * Decides whether the trailing sort cell exists; set it before the children are built, since
     * layout, hit-testing, selection and maxScroll all branch on it.
     */
    public void setShowExtraItem(boolean showExtraItem) {
        this.showExtraItem = showExtraItem;
    }
}
