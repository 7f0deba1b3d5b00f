/*
 * Drives a video split editor in which a horizontally scrolling timeline over a thumbnail strip
 * lets the user cut the scene's first media into pieces, long-press a piece to drag it onto a
 * trash target, and confirm or cancel. setScene shows the layout and posts a load message; its
 * handler builds a VirtualVideo, sizes the strip and pads it so that time zero sits near the
 * screen centre. Scroll positions become media time through the timeline's own progress while the
 * thumbnail view holds no clips, and through the clip under the scroll position once it does. Each
 * change to the pieces is reported to the SplitCallback as a rebuilt list of MediaObject copies,
 * and resetState clears the pieces and hides the editor.
 */
package com.rd.veuisdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rd.lib.utils.CoreUtils;
import com.rd.vecore.VirtualVideo;
import com.rd.vecore.exception.InvalidStateException;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.Scene;
import com.rd.veuisdk.utils.RecordPermissionUtils;
import com.rd.veuisdk.utils.SizeConfig;
import com.rd.veuisdk.utils.TimeFormatter;
import com.rd.veuisdk.utils.TimeUtils;
import com.rd.veuisdk.model.SplitItem;
import com.rd.veuisdk.model.SplitRect;
import com.rd.veuisdk.ui.AutoView;
import com.rd.veuisdk.ui.DraggedView;
import com.rd.veuisdk.ui.PriviewLayout;
import com.rd.veuisdk.ui.PriviewLinearLayout;
import com.rd.veuisdk.ui.VideoThumbNailView;
import com.rd.veuisdk.videoeditor.widgets.TimeLineScrollListener;
import com.rd.veuisdk.videoeditor.widgets.TimeLineTouchListener;
import com.rd.veuisdk.videoeditor.widgets.TimelineHorizontalScrollView;

import java.util.ArrayList;

class SplitHandler {
    private String TAG = "SplitHandler";
    //根布局
    private View rootView;
    /**
     * Read from a dimension resource in the constructor and subtracted from half the screen width
     * to get the strip's side padding.
     */
    private int thumbMargin = 0;
    private TimelineHorizontalScrollView timeline;
    private VideoThumbNailView thumbView;
    private LinearLayout mediaContainer;
    private RelativeLayout splitScreenLayout;
    private FrameLayout draggedLayout;
    private DraggedView trashView;
    private PriviewLinearLayout previewContent;
    private PriviewLayout previewLayout;
    private View splitLayout;
    private TextView endTimeText;
    private TextView progressText;
    private AutoView firstDialog;
    private SplitCallback callback;
    private Context context;
    private Scene scene;
    /**
     * Length of the built video in ms, set when the load message runs; it bounds the split
     * position when no clips exist yet.
     */
    private int duration;

    /**
     * Installed on the trash view at each long press; it ends a drag either by cancelling or by
     * deleting the selected piece.
     */
    private DraggedView.DragListener dragListener = new DraggedView.DragListener() {

        @Override
        public void onDragCancel() {
            // Cancelling hides the drag overlay, clears the selection and gives touch back to the
            // preview, leaving the pieces unchanged.
            if (draggedLayout.getVisibility() == View.VISIBLE)
                draggedLayout.setVisibility(View.GONE);
            thumbView.setSelectedClip(null);
            previewLayout.setDragMode(false);
            previewContent.setTouchEnabled(true);
        }

        @Override
        public void onDelete() {
            // The piece being dragged is the thumbnail view's selected clip; the end-time label
            // then shows the summed duration of the pieces that remain.
            SplitItem si = thumbView.getSelectedClip();
            if (si != null)
                thumbView.removeClip(si);
            endTimeText.setText(TimeFormatter.formatTime(thumbView.getTotalClipDuration(), true, true));

            if (draggedLayout.getVisibility() == View.VISIBLE)
                draggedLayout.setVisibility(View.GONE);
            previewLayout.setDragMode(false);
            previewContent.setTouchEnabled(true);
            if (thumbView.getClips().size() < 0) {
                handleBack();
            } else {
                updateLayout();
                // After 200 ms the time under the current scroll position is read, the callback
                // receives the rebuilt piece list with that time, and the progress label is
                // refreshed.
                timeline.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int time = scrollXToTime(timeline.getScrollX());
                        callback.onSplit(buildMedia(), time);
                        updateProgress(timeline.getScrollX());
                    }
                }, 200);


            }
        }
    };

    private DisplayMetrics metrics = CoreUtils.getMetrics();

    /**
     * Builds one clone of the scene's first media per clip, in the thumbnail view's clip order,
     * each limited to that clip's start and end positions and given the source speed. Two clips
     * covering 0–3000 and 3000–8000 therefore give two copies with those ranges. No clips give an
     * empty list, and the scene must hold at least one media or get(0) throws.
     */
    public ArrayList<MediaObject> buildMedia() {
        ArrayList<MediaObject> mediaObjectList = new ArrayList<>();
        MediaObject sourceMedia;
        int length = thumbView.getClips().size();
        sourceMedia = scene.getAllMedia().get(0);
        MediaObject smo;
        for (int i = 0; i < length; i++) {
            smo = sourceMedia.clone();
            SplitItem si = thumbView.getClips().get(i);
            smo.setSpeed(sourceMedia.getSpeed());
            smo.setTimeRange(TimeUtils.toTime(si.getPosition()), TimeUtils.toTime(si.getEndPosition()));
            mediaObjectList.add(smo);

        }
        return mediaObjectList;
    }

    /**
     * Reacts only to scrolls that do not come from touch and only while previewing; touch-driven
     * scrolling is handled by the touch listener set in the constructor. Begin, progress and end
     * map to onSeek, onPreviewSeek and onPreview, and each of these is sent only in split mode.
     */
    private TimeLineScrollListener scrollListener = new TimeLineScrollListener() {
        @Override
        public void onScrollBegin(View v, int scrollX, int scrollY, boolean fromTouch) {
            // The first-use hint follows the strip leftwards by the scroll amount while its left
            // edge is still on screen, and snaps back once the scroll returns to 0.
            int[] loc = new int[2];
            firstDialog.getLocationOnScreen(loc);
            if (loc[0] > 0) {
                firstDialog.setTranslationX(-scrollX);
            }
            if (scrollX == 0)
                firstDialog.setTranslationX(0);
            if (!fromTouch && previewing) {
                int time = scrollXToTime(scrollX);
                updateProgress(scrollX);
                if (splitMode)
                    callback.onSeek(time);
            }
        }

        @Override
        public void onScrollProgress(View v, int scrollX, int scrollY, boolean fromTouch) {
            if (!fromTouch && previewing) {
                int time = scrollXToTime(scrollX);
                updateProgress(scrollX);
                if (splitMode)
                    callback.onPreviewSeek(time);
            }
        }

        @Override
        public void onScrollEnd(View v, int scrollX, int scrollY, boolean fromTouch) {
            if (!fromTouch && previewing) {
                int time = scrollXToTime(scrollX);
                updateProgress(scrollX);
                if (splitMode)
                    callback.onPreview(time);
            }
        }
    };
    private boolean previewing = false;
    /**
     * Created with no looper argument, so messages are handled on the looper of the thread that
     * constructs this object.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_SCENE:
                    // Padding each side is half the screen width minus the thumb margin, e.g. 1080
                    // px wide with a 20 px margin gives 520 px.
                    int halfWidth = CoreUtils.getMetrics().widthPixels / 2;
                    sidePadding = (halfWidth - thumbMargin);
                    timeline.setSidePadding(sidePadding);
                    VirtualVideo v = new VirtualVideo();
                    v.addScene(scene);
                    // A failed build is only printed; the duration and thumbnails are still taken
                    // from the video that follows.
                    try {
                        v.build(context);
                    } catch (InvalidStateException e) {
                        e.printStackTrace();
                    }
                    // getDuration is in seconds and is converted to ms here; the end-time label
                    // from setScene uses the same conversion.
                    duration = TimeUtils.secondsToMs(v.getDuration());
                    // setVideo returns the strip's pixel width and height, which also fix the
                    // timeline's scrollable line width.
                    int[] wh = thumbView.setVideo(v, scene);
                    timeline.setLineWidth(wh[0]);


                    timeline.setDuration(duration);
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(wh[0], wh[1]);
                    lp.setMargins(sidePadding, 0, sidePadding, 0);
                    thumbView.setLayoutParams(lp);
                    // The container spans the strip plus both paddings, e.g. a 3000 px strip with
                    // 520 px padding becomes 4040 px wide.
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(lp.width
                            + lp.leftMargin + lp.rightMargin, lp.height);
                    layoutParams.setMargins(0, 10, 0, 0);
                    mediaContainer.setLayoutParams(layoutParams);
                    thumbView.loadThumbnails();
                    // The hint is marked as shown before it appears, so it is offered once;
                    // tapping the overlay hides both the overlay and the hint.
                    if(RecordPermissionUtils.isFirstSplit()){
                        RecordPermissionUtils.setFirstSplitShown();
                        firstDialog.setFixedLeft(0);
                        firstDialog.setData(false, Gravity.BOTTOM, R.string.drag_for_split, true, 0.5d);
                        splitScreenLayout.setVisibility(View.VISIBLE);
                        splitScreenLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                splitScreenLayout.setVisibility(View.GONE);
                                firstDialog.setVisibility(View.GONE);
                            }
                        });
                    }
                    break;

            }
        }
    };
    private boolean splitMode = false;
    private int sidePadding = 0;
    /**
     * Cuts the clip under the timeline centre at the current position, refusing any cut that would
     * leave either side 200 ms or shorter.
     */
    private View.OnClickListener splitClickListener = new View.OnClickListener() {
        final int minDuration = 200;


        @Override
        public void onClick(View v) {
            callback.onPreview(-1);

            // With clips, the offset into the clip under the scroll position must be over 200 ms
            // and must leave over 200 ms before the clip's end.
            if (hasSplitItems()) {
                int x = timeline.getScrollX();
                SplitItem si = thumbView.findClipByX(x);
                if (si != null) {
                    int time = scrollXToTime(x) - si.getStartTime();
                    if (time < 0)
                        time = 0;
                    if (time > minDuration && si.getEndTime() - si.getStartTime() - time > minDuration) {

                        // The cut time comes from the pixel fraction across the clip, e.g. bounds
                        // left 1000 and width 500 with x 1200 give 0.4, so a clip starting at 2000
                        // lasting 5000 is cut at 4000.
                        double percent = (x - si.getBounds().left + 0.0)
                                / si.getBounds().width();
                        int st = (int) (si.getStartTime() + si.getDuration() * percent);
                        thumbView.splitAt(st);
                        // After a cut, the timeline marks the new split positions, the callback
                        // receives the rebuilt list, the label resets to +0 and the strip is
                        // resized.
                        timeline.setSplitPositions(thumbView.getSplitPositions(), true);
                        callback.onSplit(buildMedia(), st);
                        showProgress(0);
                        updateLayout();
                    } else {
                        TimeUtils.showToast(context, R.string.split_duration_too_low);
                    }
                } else {
                    TimeUtils.showToast(context, R.string.split_check_video_length);
                }

            } else {
                // Without clips the timeline progress is used directly and must leave at least 200
                // ms on both sides; with duration 10000, a progress of 150 or of 9900 is refused
                // with a toast.
                long time = timeline.getProgress();
                if (time >= minDuration && duration - time >= minDuration) {
                    int st = (int) time;
                    thumbView.splitAt(st);
                    timeline.setSplitPositions(thumbView.getSplitPositions(), true);
                    callback.onSplit(buildMedia(), st);
                    showProgress(0);
                    updateLayout();
                } else {
                    TimeUtils.showToast(context, R.string.split_duration_too_low);
                }
            }
        }
    };

    /**
     * Resizes the strip to the right edge of the clips' content and sets the timeline duration to
     * the pieces' summed duration, keeping the side padding so time zero stays centred.
     */
    private void updateLayout() {
        Rect bounds = thumbView.getContentBounds();

        timeline.setLineWidth(bounds.right);
        timeline.setDuration(thumbView.getTotalClipDuration());


        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(bounds.right, SizeConfig.THUMB_HEIGHT);
        lp.setMargins(sidePadding, 0, sidePadding, 0);
        thumbView.setLayoutParams(lp);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(lp.width
                + lp.leftMargin + lp.rightMargin, lp.height);
        layoutParams.setMargins(0, 3, 0, 0);
        mediaContainer.setLayoutParams(layoutParams);


    }

    /**
     * The label shows the offset within the clip under scrollX when clips exist, the timeline's
     * progress otherwise, and 0 when no clip lies under scrollX.
     */
    private void updateProgress(int scrollX) {
        int progress = 0;
        if (hasSplitItems()) {
            SplitItem item = thumbView.findClipByX(scrollX);
            if (item != null) {
                progress = clipOffset(item, scrollX);
            }
        } else {
            progress = timeline.getProgress();
        }
        showProgress(progress);
    }

    private void showProgress(int value) {
        progressText.setText("+" + TimeFormatter.formatProgress(value));
    }

    /**
     * Maps a scroll position to media time: the clip start plus the offset into it when clips
     * exist, otherwise the timeline's progress, and 0 if no clip is found.
     */
    private int scrollXToTime(int scrollX) {
        int time = 0;
        if (hasSplitItems()) {
            SplitItem si = thumbView.findClipByX(scrollX);
            if (si != null) {
                time = clipTime(si, scrollX);
            }
        } else {
            time = timeline.getProgress();
        }
        return time;
    }

    /**
     * Adds the clip's start time to the offset at x, e.g. a clip starting at 2000 with an offset
     * of 1500 gives 3500.
     */
    private int clipTime(SplitItem si, int x) {
        int progress = clipOffset(si, x);
        return Math.max((progress + si.getStartTime()),
                Math.min((progress + si.getStartTime()), si.getEndTime()));
    }

    /**
     * Scales the fraction of the clip's pixel width left of x by the clip's duration, truncating
     * toward zero; bounds left 1000, width 500 and x 1250 on a 4000 clip give 2000.
     */
    private int clipOffset(SplitItem si, int x) {
        double percent = (x - si.getBounds().left + 0.0)
                / si.getBounds().width();
        int offset = (int) (percent * si.getDuration());
        return Math.max(offset, Math.min(offset, si.getDuration()));
    }

    /**
     * Draws the clip's thumbnails, shifted left by xshift, into a new bitmap whose width is the
     * clip's pixel width capped at two thirds of the screen width, and returns it to the caller.
     * Missing or recycled thumbnails and rects that start past the right edge are skipped.
     */
    private Bitmap buildPreviewBitmap(int xshift, SplitItem si) {
        int height = SizeConfig.THUMB_HEIGHT;
        ArrayList<SplitRect> srs = si.getSplitRects();
        int sw = si.getBounds().width();
        int w = Math.min((metrics.widthPixels / 3 * 2), sw);
        Bitmap dst = Bitmap.createBitmap(w, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(dst);

        SplitRect sr;

        Rect dest = new Rect();
        int l = srs.size();
        Bitmap thumb;
        for (int i = 0; i < l; ++i) {
            sr = srs.get(i);
            thumb = thumbView.getThumb(sr.thumbId);
            if (thumb == null || thumb.isRecycled())
                continue;
            dest.set(sr.baseRect.left - xshift,
                    sr.baseRect.top, sr.baseRect.right
                            - xshift, sr.baseRect.bottom);

            if (dest.left >= w)
                continue;
            // A rect crossing the right edge is trimmed by the same pixel count on destination and
            // source, e.g. width 720 and dest 650–800 trim 80, drawing into 650–720.
            if (dest.right > w) {
                int end = dest.right - w;


                dest.set(dest.left, dest.top, dest.right - end,
                        dest.bottom);
                Rect src = new Rect(sr.srcRect.left, sr.srcRect.top,
                        sr.srcRect.right - end, sr.srcRect.bottom);
                c.drawBitmap(thumb, src, dest, null);
            } else {

                c.drawBitmap(thumb, sr.srcRect, dest, null);
            }

        }

        c.save();

        return dst;
    }

    /**
     * Only message the handler acts on; it is posted from setScene.
     */
    private static final int MSG_LOAD_SCENE = 6;


    /**
     * Looks up every view from rootView, which must contain each id with the matching view type,
     * and wires the split, confirm and cancel buttons plus the timeline's scroll, touch and
     * long-press listeners.
     */
    public SplitHandler(final Context context, View rootView, final SplitCallback callback) {
        this.rootView = rootView;
        this.context = context;
        this.callback = callback;
        mediaContainer = (LinearLayout) this.rootView.findViewById(R.id.timeline_media);
        timeline = (TimelineHorizontalScrollView) rootView.findViewById(R.id.priview_edit_split);
        timeline.setCanTouch(true);
        timeline.setFadingEdgeLength(0);
        thumbMargin = context.getResources().getDimensionPixelSize(R.dimen.split_thumb_margin);
        timeline.setHorizontalFadingEdgeEnabled(false);
        timeline.setHorizontalScrollBarEnabled(false);
        thumbView = (VideoThumbNailView) this.rootView.findViewById(R.id.split_videoview);
        splitScreenLayout = (RelativeLayout) this.rootView.findViewById(R.id.rlSplitScreen);
        draggedLayout = (FrameLayout) this.rootView.findViewById(R.id.thelinearDraggedLayout);

        trashView = (DraggedView) this.rootView.findViewById(R.id.dragged_info_trash_View);
        previewContent = (PriviewLinearLayout) this.rootView
                .findViewById(R.id.the_priview_layout_content);
        previewLayout = (PriviewLayout) this.rootView.findViewById(R.id.mroot_priview_layout);
        splitLayout = this.rootView.findViewById(R.id.split_layout);
        endTimeText = (TextView) this.rootView.findViewById(R.id.tvEnd);
        progressText = (TextView) this.rootView.findViewById(R.id.split_item_progress);
        firstDialog = (AutoView) this.rootView.findViewById(R.id.split_first_dialog);
        rootView.findViewById(R.id.prepare_split)
                .setOnClickListener(splitClickListener);
        rootView.findViewById(R.id.public_menu_sure)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Confirm reports the pieces when there is at least one and cancels
                        // otherwise; the editor is reset in both cases.
                        ArrayList<MediaObject> media = buildMedia();
                        if (media != null && media.size() >= 1)
                            callback.onComplete(media);
                        else
                            callback.onCancel();
                        resetState();
                    }
                });
        rootView.findViewById(R.id.public_menu_cancel)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        callback.onCancel();
                        resetState();
                    }
                });

        timeline.setScrollListener(scrollListener);
        // Touch down notifies the callback only in split mode, whereas touch up always seeks to
        // the time under the final scroll position; each touch move refreshes the label and calls
        // stopScroll on the timeline.
        timeline.setTouchListener(new TimeLineTouchListener() {
            @Override
            public void onTouchDown() {
                if (splitMode) {
                    callback.onScrollBegin();
                    updateProgress(timeline.getScrollX());
                }
            }

            @Override
            public void onTouchUp() {
                int sx = timeline.getScrollX();

                updateProgress(sx);
                int time = scrollXToTime(sx);
                callback.onSeek(time);
            }

            @Override
            public void onTouchMove() {
                updateProgress(timeline.getScrollX());
                timeline.stopScroll();
            }
        });
        timeline.setLongPressListener(new TimelineHorizontalScrollView.OnLongPressListener() {
            @Override
            public void onLongPress(final int x, int y) {
                // Long press acts only when clips exist and needs at least two of them; with just
                // one, a toast says the last piece cannot be deleted.
                if (hasSplitItems()) {
                    trashView.setDragListener(dragListener);
                    int count = thumbView.getClips().size();
                    if (count > 1) {
                        callback.onPreview(timeline.getProgress());
                        previewContent.setTouchEnabled(false);
                        previewLayout.setDragMode(true);

                        // Both bounds are the pressed x minus the side padding, so the loop picks
                        // the first clip whose on-screen span strictly contains that point.
                        int begin = x - timeline.getSidePadding();
                        int end = x - timeline.getSidePadding();

                        // find the split item under the pressed position
                        SplitItem si = null;
                        Rect rect;
                        for (int i = 0; i < count; ++i) {
                            si = thumbView.getClips().get(i);
                            rect = si.getBounds();
                            int barBegin = rect.left - timeline.getScrollX();
                            int barEnd = rect.right - timeline.getScrollX();
                            if (barBegin < begin && end < barEnd) {

                                break;
                            }
                            // Clearing si here leaves it null when no clip matches, and then
                            // nothing is dragged.
                            si = null;
                        }

                        if (si != null) {
                            draggedLayout.setVisibility(View.VISIBLE);
                            // The visible screen width in strip coordinates, widened by 2 px each
                            // side and by 5 px above and below the clip.
                            int tx = -timeline.getSidePadding() + timeline.getScrollX();
                            rect = si.getBounds();
                            Rect dragRect = new Rect(tx - 2, rect.top - 5,
                                    tx + CoreUtils.getMetrics().widthPixels + 2,
                                    rect.bottom + 5);
                            // ox is the strip x where the preview bitmap starts, by default the
                            // clip's left edge. For a clip wider than lw the window is lw wide:
                            // presses right of centre end it at the pressed point, capped at the
                            // clip's right edge; other presses centre it on the point within the
                            // clip.
                            int ox = thumbView.positionToX(si.getStartTime(), si);
                            int lw = metrics.widthPixels / 3 * 2;
                            if (si.getBounds().width() > lw) {
                                int half = metrics.widthPixels / 2;
                                int xx = timeline.getScrollX() + x;
                                if (x > half) {
                                    ox = Math.min(xx, si.getBounds().right)
                                            - lw;
                                } else {
                                    // E.g. a 1080 px screen gives lw 720; with scrollX 2000 and x
                                    // 300, xx is 2300, so ox is max(left, 1940) capped at right
                                    // minus 720.
                                    ox = Math.min(Math.max(si.getBounds().left,
                                            xx - lw / 2), si.getBounds().right - lw);
                                }
                            }

                            int xLine;
                            Bitmap bmp;
                            // A clip lying wholly inside the widened visible range places the
                            // bitmap at the clip's on-screen left edge; otherwise it starts at x
                            // minus ox, floored at 0.
                            if (dragRect.left < rect.left && rect.right < dragRect.right) {
                                xLine = rect.left - timeline.getScrollX() + timeline.getSidePadding();
                                bmp = buildPreviewBitmap(ox, si);
                            } else {
                                xLine = x - ox;
                                if (xLine < 0)
                                    xLine = 0;
                                bmp = buildPreviewBitmap(ox, si);
                            }
                            int fingerYForBmp;

                            int[] timelineLocation = new int[2];
                            timeline.getLocationOnScreen(timelineLocation);
                            int[] previewLocation = new int[2];
                            View v = rootView.findViewById(R.id.rlPreview);
                            v.getLocationOnScreen(previewLocation);
                            // Vertical distance from the preview area's top to the timeline's top
                            // on screen, used as the bitmap's top inside the trash view.
                            fingerYForBmp = timelineLocation[1] - previewLocation[1];
                            thumbView.setSelectedClip(si);
                            int trashY = v.getHeight() / 2;
                            // Copies to effectively final locals so the delayed runnable can
                            // capture them.
                            Bitmap finalBmp = bmp;
                            int finalXLine = xLine;
                            // After 200 ms the trash view enters dragging mode with its target at
                            // half the preview height and shows the bitmap at the computed
                            // rectangle.
                            trashView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    trashView.setDragging(true);
                                    trashView.setTrashY(trashY);
                                    trashView.showBitmap(
                                            finalBmp,
                                            finalXLine,
                                            fingerYForBmp,
                                            finalXLine + finalBmp.getWidth(),
                                            fingerYForBmp + finalBmp.getHeight());
                                }
                            }, 200);
                        }
                    } else {
                        TimeUtils.showToast(timeline.getContext(), R.string.last_split_cannt_del);
                    }
                }


            }
        });
    }

    /**
     * Split mode gates the seek and preview callbacks from scrolling and the scroll-begin callback
     * on touch down.
     */
    public void setSplitMode(boolean mode) {
        this.splitMode = mode;
    }

    /**
     * Always reports the back press as handled after resetting.
     */
    public boolean handleBack() {
        previewContent.setTouchEnabled(true);
        resetState();
        return true;
    }

    /**
     * Clears every clip, hides the split layout, restores preview touch, scrolls back to 0 and
     * leaves preview mode, then requests garbage collection and finalization.
     */
    private void resetState() {
        thumbView.clear();
        splitLayout.setVisibility(View.GONE);

        previewContent.setTouchEnabled(true);
        timeline.scrollToX(0, true);
        previewing = false;
        System.gc();
        System.runFinalization();
    }

    private boolean hasSplitItems() {
        return thumbView.getClips().size() >= 1;
    }


    public boolean isPreviewing() {
        return previewing;
    }

    /**
     * Must run before buildMedia or the split button is used, since both read the scene or the
     * loaded strip. It turns on split and preview mode and posts the load message, so the strip is
     * built in a later pass of the handler's looper.
     */
    public void setScene(Scene scene) {
        splitLayout.setVisibility(View.VISIBLE);
        this.scene = scene;
        endTimeText.setText(TimeFormatter.formatTime(TimeUtils.secondsToMs(scene.getDuration()), true, true));
        setSplitMode(true);
        previewing = true;
        timeline.setEnableScroll(true);
        showProgress(0);
        handler.obtainMessage(MSG_LOAD_SCENE).sendToTarget();
    }

    /**
     * Maps a time to a scroll position: with clips, the fraction into the clip at that time scaled
     * over its pixel width, e.g. start 2000, duration 4000, left 1000, width 500 and time 3000
     * give sx 1125. Without clips the timeline progress is set directly, and time outside every
     * clip leaves the scroll unchanged.
     */
    public void seekTo(int time) {
        int sx = 0;
        if (thumbView.getClips().size() > 0) {
            SplitItem si = thumbView.getClipAt(time);
            if (si != null) {

                showProgress(Math.max(time - si.getStartTime(), 0));
                int width = (int) ((time - si.getStartTime() + 0.0) / si.getDuration() * si.getBounds()
                        .width());
                sx = si.getBounds().left + width;
                timeline.scrollToX(sx, true);
            }
        } else {
            timeline.setProgress(time);
            showProgress(time);
        }

    }

    /**
     * Scrolls back to the start and resets the label without touching the pieces or modes.
     */
    public void reset() {
        timeline.scrollToX(0, true);
        showProgress(0);
    }

    /**
     * Receives editor events; the times it gets come from scrollXToTime, a cut position, the
     * timeline progress, or -1 from the split button.
     */
    interface SplitCallback {
        void onCancel();

        void onPreview(int time);

        void onSplit(ArrayList<MediaObject> videos, int timePosition);

        void onComplete(ArrayList<MediaObject> videos);

        void onSeek(int time);

        void onScrollBegin();

        void onPreviewSeek(int time);

    }
}
