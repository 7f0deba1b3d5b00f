/*
 * Shows a video as a horizontal strip of thumbnail tiles and lets the strip be cut into clips
 * separated by a gap, with marker dots drawn on top. setVideo must run first: it sets the tile
 * count, tile size, per-tile duration and media object that loadThumbnails, splitAt and the
 * drawing code rely on. loadThumbnails lays out one tile rectangle per time slot, and requestThumb
 * fetches each snapshot on a worker pool, then posts the bitmap back through the handler into
 * thumbCache, keyed by time in ms. Before any split, onDraw paints thumbCache directly; after
 * splitAt, it paints the clips list, whose SplitRects point into thumbCache by thumbId. removeClip
 * and clear undo that state, and clear also releases the video.
 */
package com.rd.veuisdk.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.rd.vecore.VirtualVideo;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.Scene;
import com.rd.veuisdk.R;
import com.rd.veuisdk.utils.SizeConfig;
import com.rd.veuisdk.utils.TimeUtils;
import com.rd.veuisdk.model.SplitItem;
import com.rd.veuisdk.model.SplitRect;
import com.rd.veuisdk.model.BitmapRect;
import com.rd.veuisdk.model.MarkerItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 缩略图
 */
public class VideoThumbNailView extends View {

    private final String TAG = "VideoThumbNailView";
    /**
     * Horizontal pixel gap inserted at every split point; later tiles, clip bounds and markers are
     * shifted right by it, and removeClip shifts them back by the removed width plus this gap.
     */
    private final int gap = 40;
    /**
     * Message code the handler turns into an invalidate, sent when a thumbnail is ready.
     */
    private final int REFRESH_WHAT = 10;
    private final int minSegments = 2;// 最少图块数
    private final Handler handler;
    /**
     * True only while onDraw runs; refresh messages that arrive while it is set do not invalidate.
     */
    private boolean isDrawing = false;
    /**
     * Keyed by snapshot time in ms; an entry whose bitmap is still null marks a request that is
     * still pending.
     */
    private HashMap<Integer, BitmapRect> thumbCache;// 缩略图信息
    private Paint fillPaint = new Paint();
    private int[] viewSize;
    private MediaObject mediaObject;
    private ArrayList<MarkerItem> markers = new ArrayList<MarkerItem>();// 添加标记点位置
    private ArrayList<SplitItem> clips = new ArrayList<SplitItem>();// 切割的片段
    private Paint strokePaint = new Paint();// 画边框
    private Rect tmpRect = new Rect();// 画缩略图用到
    private int totalDuration, thumbWidth, thumbHeight;
    private int pointWidth;
    /**
     * Set by setVideo only when the duration is not a whole number of slots; loadThumbnails tests
     * it for being above zero.
     */
    private int partialTime = -1;// 尾块缩略图的时间，-1表示没有尾块
    private VirtualVideo virtualVideo;
    private ExecutorService executor = null;// 获取缩略图的线程池
    private SplitItem selectedClip;
    private int thumbCount;// 缩略图块数量
    private int slotDuration = 0;// 每块缩略图表示的时间
    public VideoThumbNailView(Context context, AttributeSet attr, int style) {
        super(context, attr, style);

        // The same array instance is filled and returned by every setVideo call.
        viewSize = new int[]{0, 0};
        thumbWidth = SizeConfig.THUMB_WIDTH;
        thumbHeight = SizeConfig.THUMB_HEIGHT;
        // Created without a Looper argument, so it runs on the thread that built the view; worker
        // threads post snapshot results here.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case REFRESH_WHAT:
                        if (!isDrawing)// 只有在onDraw()执行完后才重绘
                            invalidate();
                        break;
                }
            }
        };
        // Placeholder until setVideo chooses the real count from the duration.
        thumbCount = 40;
        strokePaint.setColor(getResources().getColor(R.color.white));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setAntiAlias(true);

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(getResources().getColor(R.color.trim_point_color));
        // Used as the radius of each marker circle.
        pointWidth = getResources().getDimensionPixelSize(R.dimen.point_width);
        initThumbCache(context);
    }

    public VideoThumbNailView(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    /**
     * 获取当前实体片段
     *
     * @return
     */
    public ArrayList<SplitItem> getClips() {
        // Returns the live list, so changes made by a caller show on the next draw.
        return clips;
    }

    /**
     * 删除一个片段
     *
     * @param clip
     */
    public void removeClip(SplitItem clip) {
        clips.remove(clip);
        // Later clips move left by the removed clip's width plus the gap that sat after it.
        int removedWidth = clip.getBounds().width() + gap;
        for (int i = 0, size = clips.size(); i < size; ++i) {
            final SplitItem item = clips.get(i);
            // Clips starting at or after the removed end slide back in both pixels and time, so
            // the timeline stays contiguous: removing [3000,7000] from
            // [0,3000],[3000,7000],[7000,10000] turns the last clip into [3000,6000].
            if (item.getStartTime() >= clip.getEndTime()) {
                item.getBounds().offset(-removedWidth, 0);
                for (int j = 0, clen = item.getSplitRects().size(); j < clen; ++j) {
                    item.getSplitRects().get(j).baseRect.offset(-removedWidth, 0);
                }
                item.setStart(item.getStartTime() - clip.getDuration());
                item.setEndTime(item.getEndTime() - clip.getDuration());
            }
        }
        // 根据缩略图的切分，移除不再使用的图块
        for (int i = 0, clen = clip.getSplitRects().size(); i < clen; ++i) {
            SplitRect splitRect = clip.getSplitRects().get(i);
            // Only tiles not cut on either edge are recycled; a cut tile shares its thumbId, and
            // so its cached bitmap, with the neighbouring clip's half of the same tile.
            if (splitRect != null && !splitRect.trimmedLeft && !splitRect.visible) {
                BitmapRect bitmapRect = thumbCache.remove(splitRect.thumbId);
                if (bitmapRect != null) {
                    bitmapRect.recycle();
                }
            }
        }
        setSelectedClip(null); //取消选择
        for (int i = 0, size = markers.size(); i < size; ++i) {
            MarkerItem mi = markers.get(i);
            // Markers in the removed range [start, end) are deleted; i and size are stepped back
            // so the element moved into slot i is checked too.
            if (clip.getStartTime() <= mi.getTime() && mi.getTime() < clip.getEndTime()) {
                markers.remove(i);
                size--;
                i--;
            }
        }
        for (int i = 0, size = markers.size(); i < size; ++i) {
            MarkerItem mi = markers.get(i);
            // Markers after the removed clip keep their place on screen and in time relative to
            // the shifted clips.
            if (mi.getTime() >= clip.getEndTime()) {
                mi.getPoint().offset(-removedWidth, 0);
                mi.setTime(mi.getTime() - clip.getDuration());
            }
        }

    }

    /**
     * 设置当前被选中的剪切块
     *
     * @param selectedClip
     */
    public void setSelectedClip(SplitItem selectedClip) {
        // The selected clip is left out of drawing, together with the markers inside its time
        // range.
        this.selectedClip = selectedClip;
        invalidate();
    }

    /**
     * 获取当前被选中的剪切块
     *
     * @return
     */
    public SplitItem getSelectedClip() {
        return selectedClip;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        isDrawing = true;
        // Clears no paint flags and adds anti-aliasing and bitmap filtering to every draw.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        /**
         * 绘制. clips：当进行剪切时clips==当前剪切的组数，
         */
        if (clips != null && clips.size() >= 1) {// 看是否进行剪切
            Iterator<SplitItem> iter = this.clips.iterator();
            while (iter.hasNext()) {
                SplitItem item = iter.next();
                if (selectedClip != item) {
                    Rect bounds = item.getBounds();
                    // Inset by 1 px so the stroke falls inside the clip's bounds.
                    canvas.drawRect(new Rect(bounds.left + 1, bounds.top + 1, bounds.right - 1, bounds.bottom - 1),
                            strokePaint);
                }
            }
            // Second pass, so thumbnails are painted over every border drawn in the first pass.
            iter = this.clips.iterator();
            while (iter.hasNext()) {
                SplitItem item = iter.next();
                if (selectedClip != item) {
                    ArrayList<SplitRect> splitRects = item.getSplitRects();
                    int trackSize = splitRects.size();
                    for (int j = 0; j < trackSize; j++) {
                        SplitRect rect = splitRects.get(j);
                        Bitmap bitmap = getThumb(rect.thumbId);
                        if (bitmap != null && !bitmap.isRecycled()) {
                            // Top and bottom are inset by 2 px so the white border stays visible
                            // above and below the image.
                            int left = rect.baseRect.left, top = rect.baseRect.top + 2, right = rect.baseRect.right, bottom = rect.baseRect.bottom - 2;
                            boolean jointed = true;// 是否是完整块的标志
                            int srcLeft = rect.srcRect.left, srcRight = rect.srcRect.right;
                            // A cut left edge is inset by 2 px in both destination and source, so
                            // the image is cropped rather than squeezed.
                            if (rect.trimmedLeft) {// 左侧被切割
                                left = rect.baseRect.left + 2;
                                jointed = false;
                                srcLeft = rect.srcRect.left + 2;
                            }
                            // The visible flag marks a cut right edge, inset the same way.
                            if (rect.visible) {// 右侧被切割
                                right = rect.baseRect.right - 2;
                                jointed = false;
                                srcRight = rect.srcRect.right - 2;
                            }
                            tmpRect.set(left, top, right, bottom);
                            // A whole tile passes a null source, so the full bitmap is scaled into
                            // tmpRect.
                            if (jointed) // 是完整块
                                canvas.drawBitmap(bitmap, null, tmpRect, null);
                            else { // 绘制不完整的块 缩略图的可视区域
                                Rect src = new Rect(srcLeft, rect.srcRect.top + 2, srcRight,
                                        rect.srcRect.bottom - 2);
                                canvas.drawBitmap(bitmap, src, tmpRect, null);
                            }
                        }
                    }
                }
            }

        } else { // 不对视频进行剪切
            // Entries still pending have a null bitmap and are skipped until their snapshot
            // arrives.
            Iterator<Map.Entry<Integer, BitmapRect>> iter = thumbCache.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Integer, BitmapRect> entry = iter.next();
                final BitmapRect rect = entry.getValue();
                if (rect != null && rect.bitmap != null && !rect.bitmap.isRecycled())
                    canvas.drawBitmap(rect.bitmap, rect.srcRect, rect.destRect, null);
            }
        }

        // 绘制标记点
        if (markers != null) {
            int length = markers.size();
            fillPaint.setTextSize(40);
            for (int i = 0; i < length; i++) {
                MarkerItem item = markers.get(i);
                final Point markerPoint = markers.get(i).getPoint();
                boolean drawMarker = true;
                if (selectedClip != null) {
                    // Markers whose time lies in the selected clip, both ends included, are
                    // hidden.
                    if (selectedClip.getStartTime() <= item.getTime() && item.getTime() <= selectedClip.getEndTime()) {
                        // 选在到范围内
                        drawMarker = false;
                    }
                }
                if (drawMarker) {
                    canvas.drawCircle(markerPoint.x, markerPoint.y, pointWidth, fillPaint);
                }

            }
        }
        isDrawing = false;
    }

    /**
     * 设置视频并计算缩略图块的数量和尺寸
     *
     * @return 视图的宽和高
     */
    public int[] setVideo(VirtualVideo virtualVideo, Scene scene) {
        this.virtualVideo = virtualVideo;

        // The duration in seconds is converted to ms before the tile tiers below.
        final int duration = TimeUtils.secondsToMs(this.virtualVideo.getDuration());
        // Tile count tiers, for example 4000 ms gives 2, 8000 ms gives 8, 30000 ms gives 10 and
        // 90000 ms gives 25.
        if (duration < 5000) {
            thumbCount = minSegments;// 最小图块:2块
        } else if (duration < 10000) {
            thumbCount = 8;
        } else if (duration < 60000) {
            thumbCount = duration / 3000;
        } else {
            thumbCount = 25;
        }
        totalDuration = duration;
        // 每一块时长
        slotDuration = totalDuration / thumbCount;
        // Only the first media of the scene supplies the aspect ratio, speed and trim points used
        // later.
        mediaObject = scene.getAllMedia().get(0);
        // 每一块宽度
        thumbWidth = (int) (mediaObject.getWidth() / (mediaObject.getHeight() + 0D) * thumbHeight);
        viewSize[0] = thumbWidth * thumbCount;
        // A remainder adds a half-width tail tile. For 11000 ms with 3 slots of 3666, partialTime
        // becomes (int)(3666 * 2.9) = 10631 and the view grows by thumbWidth/2.
        if (totalDuration % slotDuration != 0) {
            // 尾块
            partialTime = (int) (slotDuration * (thumbCount - 0.1));
            viewSize[0] += thumbWidth / 2;
        }

        viewSize[1] = thumbHeight;
        return viewSize;
    }

    /**
     * 初始化缓存对象
     */
    private void initThumbCache(Context context) {
        thumbCache = new HashMap<Integer, BitmapRect>();// 缓存的缩略图
    }

    private ExecutorService getExecutor() {
        if (executor == null) {
            synchronized (ExecutorService.class) {
                if (executor == null)
                    executor = Executors.newFixedThreadPool(4);// 4个线程同时获取缩略图
            }
        }
        return executor;
    }

    /**
     * 存内存
     */
    private void putThumb(Integer key, Rect srcRect, Rect destRect, boolean trimmedLeft, boolean visible, Bitmap bitmap) {

        BitmapRect bmr = new BitmapRect(key, srcRect, destRect, trimmedLeft, visible);
        bmr.bitmap = bitmap;
        thumbCache.put(key, bmr);
    }

    /**
     * 获取指定时间点的缩略图位图对象
     *
     * @param time
     * @return 缩略图
     */
    public Bitmap getThumb(Integer time) {
        BitmapRect rect = thumbCache.get(time);
        if (rect != null) {
            return rect.bitmap;
        } else {
            return null;
        }
    }

    /**
     * Call after setVideo; with no tail tile, tiles cover exactly thumbCount slots, for example
     * 9000 ms gives 8 tiles sampled at 562, 1687 and so on up to 8438.
     */
    public void loadThumbnails() {
        // 首块
        Rect lastRect = new Rect(0, 0, thumbWidth, thumbHeight);
        Rect srcRect = new Rect(0, 0, thumbWidth, thumbHeight);
        // Each tile samples the midpoint of its slot. srcRect is the
        // source rectangle (the whole bitmap), and lastRect is the on-screen position.
        int time = slotDuration / 2;
        // The first tile is flagged trimmedLeft and the final tile visible, so after a split the
        // strip's outer edges are drawn inset and removeClip does not recycle them.
        requestThumb(time, srcRect, new Rect(lastRect), true, false);
        // 中间块
        for (int i = 1; i < thumbCount - 1; i++) {
            lastRect = new Rect(lastRect.right, lastRect.top, lastRect.right + thumbWidth, lastRect.bottom);
            time += slotDuration;
            // All full-width tiles share this one srcRect instance; splitAt builds new Rects for
            // cut tiles rather than editing it.
            requestThumb(time, srcRect, lastRect, false, false);
        }

        // 尾块
        if (partialTime > 0) {
            // With a remainder, one more full tile is followed by a half-width tile at
            // partialTime. Its source is the left half of the bitmap, and it is right-aligned to
            // viewSize[0].
            time += slotDuration;
            final Rect newRect = new Rect(lastRect.right, lastRect.top, lastRect.right + thumbWidth, lastRect.bottom);
            requestThumb(time, srcRect, newRect, false, false);

            srcRect = new Rect(0, 0, thumbWidth / 2, thumbHeight);
            final int left = viewSize[0] - thumbWidth / 2;
            lastRect = new Rect(left, newRect.top, left + thumbWidth / 2, newRect.bottom);
            requestThumb(partialTime, srcRect, lastRect, false, true);
        } else {// 尾块
            final Rect newRect = new Rect(lastRect.right, lastRect.top, lastRect.right + thumbWidth, lastRect.bottom);
            // The final full tile samples half a slot before the end, matching the midpoint rule
            // of the others.
            requestThumb(totalDuration - slotDuration / 2, srcRect, newRect, false, true);
        }
    }

    /**
     * Either refreshes when the bitmap is cached, does nothing when a request is pending, or
     * stores a placeholder and starts a fetch.
     */
    private void requestThumb(int time, Rect srcRect, Rect destRect, boolean trimmedLeft, boolean visible) {
        Bitmap bitmap = getThumb(time);
        if (bitmap != null) {
            handler.sendEmptyMessage(REFRESH_WHAT);// 更新缩略图
        } else if (thumbCache.get(time) == null) { // 尚未请求过该时间点
            // The null-bitmap placeholder makes later calls for the same time skip the fetch.
            putThumb(time, srcRect, destRect, trimmedLeft, visible, bitmap);
            getExecutor().execute(new Runnable() {// 开启线程运行
                @Override
                public void run() {
                    // Each worker allocates its own target bitmap at the current tile size for
                    // getSnapshot to fill.
                    final Bitmap bmp = Bitmap.createBitmap(thumbWidth, thumbHeight, Bitmap.Config.ARGB_8888);
                    if (virtualVideo != null
                            && virtualVideo.getSnapshot(getContext(), TimeUtils.toTime(time), bmp)) {
                        // thumbCache is used on the view's thread alone; a time that clear()
                        // removed meanwhile is not put back.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (thumbCache.containsKey(time)) {
                                    putThumb(time, srcRect, destRect, trimmedLeft, visible, bmp);
                                    handler.sendEmptyMessage(REFRESH_WHAT);
                                }
                            }
                        });
                        // On success the bitmap now belongs to the cache, so the recycle below is
                        // skipped; on failure the placeholder stays and that time is never fetched
                        // again.
                        return;
                    }
                    bmp.recycle();

                }
            });
        }
    }

    /**
     * 释放视频并清空片段和缩略图缓存
     */
    public void clear() {
        // Nulling the field makes workers that start afterwards skip the snapshot.
        if (virtualVideo != null) {
            virtualVideo.release();
            virtualVideo = null;
        }
        clips.clear();
        // Every cached bitmap is recycled before the map is emptied, since onDraw only checks
        // isRecycled on bitmaps it still finds.
        final Iterator<Map.Entry<Integer, BitmapRect>> it = thumbCache.entrySet().iterator();
        while (it.hasNext()) {
            final Map.Entry<Integer, BitmapRect> entry = it.next();
            if (entry.getValue() != null) {
                entry.getValue().recycle();
            }
        }
        thumbCache.clear();
        invalidate();
    }

    /**
     * 获取右边界最靠右的片段区域：对比每个片段的右边界，返回最后的区域
     *
     * @return
     */
    public Rect getContentBounds() {
        // Returns a clip's own bounds Rect, not a copy, or an empty Rect when there are no clips.
        Rect bounds = new Rect(0, 0, 0, 0);
        for (int i = 0; i < clips.size(); i++) {
            Rect newRect = clips.get(i).getBounds();
            if (bounds.right < newRect.right) {
                bounds = newRect;
            }
        }
        return bounds;
    }

    /**
     * 获取减去切割片段之后的新的时长
     *
     * @return
     */
    public int getTotalClipDuration() {
        int duration = 0;
        for (int i = 0; i < clips.size(); i++) {
            final SplitItem item = clips.get(i);
            // Because removeClip closes the time gaps, this sum is the length left after removals.
            duration += item.getEndTime() - item.getStartTime();
        }
        return duration;
    }

    /**
     * 获取position在当前缩略图中对应的x方向上的值
     *
     * @param position ms
     * @return
     */
    public int positionToX(int position, SplitItem clip) {
        // Linear interpolation across the clip's bounds: left 100, width 300, start 2000,
        // getDuration 3000 and position 3000 give 100 + 1000/3000 × 300 = 200.
        return (int) (clip.getBounds().left + ((position - clip.getStartTime() + 0D) / clip.getDuration())
                * clip.getBounds().width());
    }

    /**
     * 按时间分割一个片段 由于第一次分割没有先产生片段对象，所以会优先执行第二级逻辑
     * 之后再分割时，获取到落点位置的片段对象，用左右两个新片段替换被分割的片段
     *
     * @param ms
     */
    public void splitAt(int ms) {
        // -1 means no clip covers ms, which is always the case before the first split, since clips
        // is then empty.
        final int index = indexOfClipAt(ms);
        ArrayList<SplitRect> leftSplitRects = new ArrayList<SplitRect>();
        ArrayList<SplitRect> rightSplitRects = new ArrayList<SplitRect>();
        if (index != -1) {
            final SplitItem oldClip = clips.get(index);
            final ArrayList<SplitRect> oldTracks = oldClip.getSplitRects();
            final int xa = positionToX(ms, oldClip);
            for (int i = 0, size = oldTracks.size(); i < size; ++i) {
                SplitRect rc = oldTracks.get(i);
                // Each tile falls in one of three cases: straddling the cut, wholly left of it, or
                // wholly right of it.
                if (rc.baseRect.left <= xa) { // 在左块的时候做处理
                    // A straddling tile becomes two SplitRects with the same thumbId: tile
                    // 200..300 with source 0..100 cut at 230 gives a left part 200..230 with
                    // source 0..30, and a right part 270..340 with source 30..100.
                    if (xa <= rc.baseRect.right) { // 出现在一帧中间的话,左侧为一个
                        final Rect newSrcRectCache = new Rect(rc.srcRect.left, 0, rc.srcRect.left
                                + (xa - rc.baseRect.left), rc.baseRect.bottom);
                        final Rect newRectCache = new Rect(rc.baseRect.left, 0, xa, rc.baseRect.bottom);

                        leftSplitRects
                                .add(new SplitRect(rc.thumbId, newSrcRectCache, newRectCache, rc.trimmedLeft, true));

                        final Rect newSrcRect = new Rect(newSrcRectCache.right, 0, rc.srcRect.right,
                                rc.srcRect.bottom);
                        final Rect newRect = new Rect(xa + gap, 0, rc.baseRect.right + gap, rc.baseRect.bottom);

                        rightSplitRects.add(new SplitRect(rc.thumbId, newSrcRect, newRect, true, rc.visible));
                    } else if (xa > rc.baseRect.right) { // 整块位于分割点左侧
                        leftSplitRects.add(new SplitRect(rc.thumbId, rc.srcRect, rc.baseRect, rc.trimmedLeft, rc.visible));
                    }
                } else { // 位于分割点右侧，整体右移gap
                    // Tiles past the cut are moved in place, so the new SplitRect reuses the same
                    // baseRect object.
                    rc.baseRect.offset(gap, 0);
                    rightSplitRects.add(new SplitRect(rc.thumbId, rc.srcRect, rc.baseRect, rc.trimmedLeft, rc.visible));

                }

            }
            // 此时可以开始调整界面呈现的效果
            ArrayList<SplitItem> oldClips = new ArrayList<SplitItem>();
            // The list is rebuilt in order: clips before index, the two halves, then the rest.
            oldClips.addAll(clips);
            clips.clear();
            for (int k = 0; k < index; ++k) {
                clips.add(oldClips.get(k));
            }
            final SplitItem splitFinalLeft = new SplitItem();
            splitFinalLeft.setStart(oldClip.getStartTime());
            splitFinalLeft.setEndTime(ms);
            splitFinalLeft.setPosition(oldClip.getPosition());
            // End position in the source is the start plus duration times speed: position 2000,
            // duration 3000 and speed 2 give 8000.
            splitFinalLeft.setEndPosition((int) (oldClip.getPosition() + splitFinalLeft.getDuration()
                    * mediaObject.getSpeed()));
            splitFinalLeft.setSplitRects(leftSplitRects);
            splitFinalLeft.setBounds(new Rect(oldClip.getBounds().left, oldClip.getBounds().top, xa, oldClip
                    .getBounds().bottom));
            clips.add(splitFinalLeft);
            final SplitItem splitFinalRight = new SplitItem();
            splitFinalRight.setSplitRects(rightSplitRects);
            splitFinalRight.setStart(ms);
            splitFinalRight.setEndTime(oldClip.getEndTime());
            splitFinalRight.setPosition(splitFinalLeft.getEndPosition());
            splitFinalRight.setEndPosition(oldClip.getEndPosition());
            splitFinalRight.setBounds(new Rect(xa + gap, oldClip.getBounds().top, oldClip.getBounds().right + gap,
                    oldClip.getBounds().bottom));
            clips.add(splitFinalRight);
            for (int k = index + 1, count = oldClips.size(); k < count; ++k) {
                SplitItem item = oldClips.get(k);
                // Only later clips whose source position is at or past the right half's end are
                // moved by the gap.
                if (item.getPosition() >= splitFinalRight.getEndPosition()) { // 第二次以后使用
                    for (int j = 0; j < item.getSplitRects().size(); ++j) {
                        item.getSplitRects().get(j).baseRect.offset(gap, 0);
                    }
                    item.getBounds().offset(gap, 0);
                }
                clips.add(item);
            }
            oldClips.clear();

            // 更新之后的描点
            for (int i = 0, size = markers.size(); i < size; ++i) {
                MarkerItem markerItem = markers.get(i);
                // Markers strictly after the cut move right with the gap; a marker exactly at ms
                // stays on the left.
                if (markerItem.getTime() > ms) {
                    markerItem.getPoint().offset(gap, 0);
                }
            }

        } else {// 最初对视频进行切割时做处理逻辑
            // Maps ms to x by its share of the view width: width 800, total 10000 ms and a cut at
            // 2500 give 200.
            final int xa = (int) (ms * ((getWidth() + 0D) / totalDuration)); // 落点

            // 首次切割，第一块的时间表示还没有任何切割位置

            final SplitItem splitLeft = new SplitItem();
            splitLeft.setStart(0);
            splitLeft.setEndTime(ms);
            // The trim start in seconds becomes the left clip's source start in ms.
            splitLeft.setPosition(TimeUtils.secondsToMs(mediaObject.getTrimStart()));
            splitLeft.setEndPosition((int) (splitLeft.getPosition() + splitLeft.getDuration() * mediaObject.getSpeed()));

            // 第一个缩略图要做拼接成一块
            final Iterator<Map.Entry<Integer, BitmapRect>> iter = thumbCache.entrySet().iterator();
            // 调整最后一块的右边线的距离
            int boundsRight = xa + gap;
            // HashMap iteration order is unspecified, so the SplitRect lists are not in screen
            // order; only draw order depends on it.
            while (iter.hasNext()) {
                final Map.Entry<Integer, BitmapRect> entry = iter.next();
                final BitmapRect rw = entry.getValue();
                if (rw.destRect.left <= xa) { // 在左块的时候做处理
                    if (xa <= rw.destRect.right) { // 出现在一帧中间的话,左侧为一个
                        int clipWidth = xa - rw.destRect.left;
                        if (clipWidth > thumbWidth) {
                            clipWidth = thumbWidth;
                        }
                        // Unsplit tiles always have a source starting at 0, so the left part's
                        // source is 0 to clipWidth.
                        final Rect newSrcRectCache = new Rect(0, 0, clipWidth, rw.srcRect.bottom);
                        final Rect newRectCache = new Rect(rw.destRect.left, 0, xa, rw.destRect.bottom);

                        leftSplitRects.add(new SplitRect(rw.thumbId, newSrcRectCache, newRectCache, rw.trimmedLeft,
                                true));

                        final Rect newSrcRect = new Rect(clipWidth, 0, rw.srcRect.right, rw.srcRect.bottom);
                        final Rect newRect = new Rect(xa + gap, 0, rw.destRect.right + gap, rw.destRect.bottom);

                        rightSplitRects.add(new SplitRect(rw.thumbId, newSrcRect, newRect, true, rw.visible));

                        // 记录被分割开后的绘制区域大小
                        boundsRight = newRect.right >= boundsRight ? newRect.right : boundsRight;

                    } else if (xa > rw.destRect.right) { // 整块位于分割点左侧
                        // Whole tiles left of the cut get visible false and those right of it get
                        // trimmedLeft false, so only the strip's outer ends keep their original
                        // flags.
                        leftSplitRects.add(new SplitRect(rw.thumbId, rw.srcRect, rw.destRect, rw.trimmedLeft, false));
                    }

                } else { // 位于分割点右侧，整体右移gap
                    // Moves the cached destRect itself, so the cache layout also shifts right of
                    // the cut.
                    rw.destRect.offset(gap, 0);
                    rightSplitRects.add(new SplitRect(rw.thumbId, rw.srcRect, rw.destRect, false, rw.visible));
                    boundsRight = rw.destRect.right >= boundsRight ? rw.destRect.right : boundsRight;
                }

            }

            splitLeft.setSplitRects(leftSplitRects);
            splitLeft.setBounds(new Rect(0, 0, xa, thumbHeight));
            clips.add(splitLeft);

            final SplitItem splitRight = new SplitItem();
            splitRight.setStart(ms);
            splitRight.setEndTime(totalDuration);
            splitRight.setPosition(splitLeft.getEndPosition());
            // The trim end in seconds becomes the right clip's source end in ms.
            splitRight.setEndPosition((int) (mediaObject.getTrimEnd() * 1000));
            splitRight.setBounds(new Rect(xa + gap, 0, boundsRight, thumbHeight));
            splitRight.setSplitRects(rightSplitRects);
            clips.add(splitRight);
            for (int i = 0, size = markers.size(); i < size; ++i) {
                MarkerItem item = markers.get(i);
                if (item.getTime() > ms) {
                    item.getPoint().offset(gap, 0);
                }
            }

        }
        invalidate();
    }

    public int getGap() {
        return gap;
    }

    /**
     * The split times in ms: where each clip after the first starts.
     */
    public int[] getSplitPositions() {
        // One entry per clip after the first, never negative in size: clips starting at 0, 3000
        // and 7000 give {3000, 7000}.
        int[] positions = new int[Math.max(clips.size() - 1, 0)];
        for (int i = 1; i < clips.size(); i++) {
            positions[i - 1] = clips.get(i).getStartTime();
        }
        return positions;
    }

    /**
     * 获取在时间ms对应的片段
     *
     * @param ms
     * @return
     */
    public SplitItem getClipAt(int ms) {
        int index = indexOfClipAt(ms);
        // Returns null when no clip covers ms.
        return (index < 0 || index >= clips.size()) ? null : clips.get(index);
    }

    /**
     * 获取在时间ms对应的片段的索引
     *
     * @param ms
     * @return
     */
    public int indexOfClipAt(int ms) {
        int index = -1;
        for (int i = 0, size = clips.size(); i < size; ++i) {
            final SplitItem item = clips.get(i);
            // Start is exclusive and end inclusive, so with [0,3000],[3000,7000] a time of 3000
            // maps to the first clip and a time of 0 to none.
            if (item.getStartTime() < ms && ms <= item.getEndTime()) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * 查找x坐标所在的片段，即 左边界&le;xa&le;右边界+5
     *
     * @param xa
     * @return
     */
    public SplitItem findClipByX(int xa) {
        SplitItem item = null;
        for (int i = 0, size = clips.size(); i < size; ++i) {
            item = clips.get(i);
            // Allows 5 px past a clip's right edge; the first match in list order wins.
            if (item.getBounds().left <= xa && xa <= (item.getBounds().right + 5)) {
                break;
            } else {
                item = null;
            }
        }
        return item;
    }

}
