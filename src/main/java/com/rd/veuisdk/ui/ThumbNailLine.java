/*
 * Draws a horizontal strip of video thumbnails, where lineWidth px stand for duration ms with
 * edgeWidth px of margin on each side, and paints time-range items over it as coloured bars.
 * setDuration must run before setVirtualVideo, because the tile count and each snapshot time come
 * from lineWidth and duration. Snapshots load on a pool thread into the thumbs array that onDraw
 * reads, and a posted main-thread callback then redraws and calls onUpdate. A touch either drags
 * the selected item, reported on release through onItemChanged, or is a tap that reports the
 * topmost item under the finger through onItemSelected; timeToX and xToTime share one offset and
 * scale so drawing and hit tests agree.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.rd.lib.utils.CoreUtils;
import com.rd.lib.utils.ThreadPoolUtils;
import com.rd.vecore.VirtualVideo;
import com.rd.veuisdk.R;

import java.util.ArrayList;

/**
 * A strip of the video's thumbnails, duration ms over its width, with items (time ranges) drawn over
 * it. A tap on an item reports it; with dragging on, a selected item can be moved along the strip.
 */
public class ThumbNailLine extends View {
    /**
     * Passed as the action of onItemChanged when a drag of the selected item ends.
     */
    public static final int ACTION_MOVE_ITEM = 1;
    /**
     * Strip scale of 30 dp per second of video, so a 10 s video gets 300 dp unless the halfWidth
     * given to setDuration is larger.
     */
    private static final int PX_PER_SECOND_DP = 30;
    private ThumbNailLineListener listener;
    private boolean dragEnabled = true;
    private boolean audioMode;
    private boolean canDraw;
    private final ArrayList<TimeSegment> items = new ArrayList<>();
    /**
     * -1 means no selection; selectItem does not check the id against the items, and a drag only
     * moves an item that find returns.
     */
    private int selectedId = -1;
    private int duration;
    private int lineWidth;
    /**
     * Strip height, which is also the side of each square thumbnail tile.
     */
    private final int lineHeight = CoreUtils.dpToPixel(50);
    private final int edgeWidth = CoreUtils.dpToPixel(6);
    private int screenWidth;
    /**
     * Scroll offset of the enclosing timeline, fed through updateScroll; onDraw uses it to skip
     * tiles far off screen.
     */
    private int scrollX;
    private VirtualVideo video;
    /**
     * Replaced rather than resized: each load makes a new array and recycle swaps in an empty one,
     * so a loader can tell it was superseded by comparing references.
     */
    private Bitmap[] thumbs = new Bitmap[0];
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect rect = new Rect();
    /**
     * downX anchors the slop test for the whole gesture; lastX is the previous event's x, so each
     * move applies only the step since then.
     */
    private float downX, lastX;
    private boolean moved;

    public ThumbNailLine(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemPaint.setColor(getResources().getColor(R.color.main_orange));
        framePaint.setColor(getResources().getColor(R.color.white));
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3);
    }

    public void setListener(ThumbNailLineListener listener) {
        this.listener = listener;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    /** Audio items are drawn as lower, translucent bars so the video stays visible. */
    public void setAudioMode(boolean audioMode) {
        this.audioMode = audioMode;
        invalidate();
    }

    /**
     * Sets the duration and returns the strip's {width, height}: 30 dp a second, and never narrower
     * than halfWidth.
     */
    public int[] setDuration(int duration, int halfWidth) {
        this.duration = duration;
        // Long math keeps duration times px per second from overflowing; e.g. if dpToPixel(30) is
        // 90, then 10000 ms gives 900 px.
        lineWidth = Math.max(halfWidth, (int) ((long) duration * CoreUtils.dpToPixel(PX_PER_SECOND_DP) / 1000));
        return new int[]{lineWidth, lineHeight};
    }

    /** Room on each side of the strip for the item edges. */
    public int getEdgeWidth() {
        return edgeWidth;
    }

    /** The width seen at once; only the thumbnails in view (and one screen ahead) are drawn. */
    public void setScreenWidth(int width) {
        screenWidth = width;
    }

    public void updateScroll(int scrollX) {
        this.scrollX = scrollX;
        invalidate();
    }

    public void setCanDraw(boolean canDraw) {
        this.canDraw = canDraw;
        invalidate();
    }

    public void prepareData(ArrayList<TimeSegment> list) {
        items.clear();
        items.addAll(list);
        invalidate();
    }

    public void addItem(int start, int end, String text, int id) {
        TimeSegment item = new TimeSegment(start, end, id);
        item.text = text;
        items.add(item);
        invalidate();
    }

    public void updateItem(int id, int start, int end) {
        TimeSegment item = find(id);
        if (item != null) {
            item.start = start;
            item.end = end;
            invalidate();
        }
    }

    public void removeItem(int id) {
        items.remove(find(id));
        if (selectedId == id) {
            selectedId = -1;
        }
        invalidate();
    }

    public void clearAll() {
        items.clear();
        selectedId = -1;
        invalidate();
    }

    public void selectItem(int id) {
        selectedId = id;
        invalidate();
    }

    public void clearSelection() {
        selectedId = -1;
        invalidate();
    }

    /** Loads one thumbnail per strip square from the video, off the main thread. */
    public void setVirtualVideo(VirtualVideo virtualVideo) {
        video = virtualVideo;
        // Without a duration and a width there is nothing to tile, so the video is only stored.
        if (video == null || lineWidth <= 0 || duration <= 0) {
            return;
        }
        // Ceiling division gives one square tile per lineHeight px, with the last one partial;
        // e.g. lineWidth 900 and lineHeight 150 give 6, and 901 gives 7.
        final int count = (lineWidth + lineHeight - 1) / lineHeight;
        final Bitmap[] loaded = new Bitmap[count];
        // Publishing the new array at once lets onDraw show tiles as they arrive and makes an
        // earlier loader's thumbs == loaded test fail.
        thumbs = loaded;
        // Captured so the loop keeps using this video even after the video field is reassigned or
        // cleared.
        final VirtualVideo v = video;
        ThreadPoolUtils.executeEx(new Runnable() {
            @Override
            public void run() {
                // Stops early once setVirtualVideo or recycle has replaced thumbs, so a stale load
                // takes no more snapshots.
                for (int i = 0; i < count && thumbs == loaded; i++) {
                    Bitmap bmp = Bitmap.createBitmap(lineHeight, lineHeight, Bitmap.Config.ARGB_8888);
                    // Each tile shows the frame at the middle of its time slice; with 10000 ms
                    // over 5 tiles, tile 0 is taken at 1.0 s and tile 4 at 9.0 s.
                    float seconds = (i + 0.5f) * duration / count / 1000f;
                    // A failed snapshot leaves its slot null, which onDraw skips, and the unused
                    // bitmap is recycled.
                    if (v.getSnapshot(getContext(), seconds, bmp)) {
                        loaded[i] = bmp;
                    } else {
                        bmp.recycle();
                    }
                }
                // The invalidate and the listener call go back to the main thread through the
                // main-looper handler, since views are only redrawn from there.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        invalidate();
                        if (listener != null) {
                            listener.onUpdate();
                        }
                    }
                });
            }
        });
    }

    /** Frees the thumbnails; releaseVideo also releases the video. */
    public void recycle(boolean releaseVideo) {
        // thumbs is swapped before recycling so that a running loader sees the change and stops;
        // onDraw also skips recycled bitmaps it may still hold.
        Bitmap[] old = thumbs;
        thumbs = new Bitmap[0];
        for (Bitmap b : old) {
            if (b != null) {
                b.recycle();
            }
        }
        if (releaseVideo && video != null) {
            video.release();
        }
        video = null;
    }

    private TimeSegment find(int id) {
        for (TimeSegment item : items) {
            if (item.id == id) {
                return item;
            }
        }
        return null;
    }

    private int timeToX(int ms) {
        // Time to strip x, shifted by the left edge; with duration 0, every time maps to
        // edgeWidth.
        return edgeWidth + (duration <= 0 ? 0 : (int) ((long) ms * lineWidth / duration));
    }

    private int xToTime(float x) {
        // Inverse of timeToX, without clamping, so an x inside an edge gives a time below 0 or
        // above duration.
        return lineWidth <= 0 ? 0 : (int) ((x - edgeWidth) * duration / lineWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The strip plus an edge on each side, so bars at time 0 and at duration have room.
        setMeasuredDimension(resolveSize(lineWidth + 2 * edgeWidth, widthMeasureSpec),
                resolveSize(lineHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!canDraw) {
            return;
        }
        Bitmap[] t = thumbs;
        // Tiles are drawn from one screen left of scrollX to two screens right of it; with
        // screenWidth 0 there is no right limit and the left limit is scrollX.
        int right = screenWidth > 0 ? scrollX + 2 * screenWidth : Integer.MAX_VALUE;
        for (int i = 0; i < t.length; i++) {
            int left = edgeWidth + i * lineHeight;
            if (t[i] != null && !t[i].isRecycled() && left < right && left + lineHeight > scrollX - screenWidth) {
                // The last, partial tile is clipped at the strip's end, so its bitmap is squeezed
                // into the narrower rect instead of spilling into the right edge.
                rect.set(left, 0, Math.min(left + lineHeight, edgeWidth + lineWidth), lineHeight);
                canvas.drawBitmap(t[i], null, rect, null);
            }
        }
        // In audio mode the bars cover only the lower half, so the thumbnails stay visible above
        // them.
        int top = audioMode ? getHeight() / 2 : 0;
        for (TimeSegment item : items) {
            rect.set(timeToX(item.start), top, timeToX(item.end), getHeight());
            // The selected item is the most opaque; the others are fainter, and fainter still in
            // audio mode.
            itemPaint.setAlpha(item.id == selectedId ? 230 : (audioMode ? 120 : 160));
            canvas.drawRect(rect, itemPaint);
            if (item.id == selectedId) {
                canvas.drawRect(rect, framePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                moved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                TimeSegment sel = find(selectedId);
                // Once the finger passes the touch slop, the gesture counts as a drag even if it
                // comes back, and ACTION_UP then reports no tap.
                if (Math.abs(event.getX() - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    moved = true;
                }
                if (moved && dragEnabled && sel != null) {
                    // Only the step since the previous event is applied, so the travel inside the
                    // slop never moves the item.
                    int shift = xToTime(event.getX()) - xToTime(lastX);
                    // Clamped so the item stays within 0..duration with its length kept; e.g.
                    // start 500, end 1500, duration 2000 and a shift of -800 becomes -500.
                    shift = Math.max(-sel.start, Math.min(shift, duration - sel.end));
                    sel.start += shift;
                    sel.end += shift;
                    invalidate();
                }
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
                TimeSegment item = find(selectedId);
                if (moved && dragEnabled && item != null) {
                    if (listener != null) {
                        // Only the new start is reported; the end follows from it because a drag
                        // keeps the length.
                        listener.onItemChanged(ACTION_MOVE_ITEM, item.id, item.start);
                    }
                } else if (!moved) {
                    int time = xToTime(event.getX());
                    // The search runs from the end, so the item drawn last (on top) wins; bounds
                    // are inclusive, so a tap on a shared boundary picks the later item.
                    for (int i = items.size() - 1; i >= 0; i--) {
                        TimeSegment hit = items.get(i);
                        if (hit.start <= time && time <= hit.end) {
                            if (listener != null) {
                                listener.onItemSelected(true, hit.id);
                            }
                            break;
                        }
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
