/*
 * Builds one plain SubtitleObject per word across the word's whole time range, with short fades,
 * and returns them. It also copies each word back into the constructor's list at the same
 * position. fetchCaptions hands the CaptionObjects of the constructor's list straight to a
 * callback on the calling thread. buildTimeArrays converts a style's time spans and frames into
 * TimeArray and FrameInfo entries.
 */
package com.rd.veuisdk.subtitle;

import android.content.Context;
import android.graphics.RectF;
import android.util.SparseArray;

import com.rd.vecore.models.SubtitleObject;
import com.rd.vecore.models.caption.CaptionObject;
import com.rd.vecore.models.caption.FrameInfo;
import com.rd.vecore.models.caption.TimeArray;
import com.rd.veuisdk.EditorHolder;
import com.rd.veuisdk.template.DefaultValues;
import com.rd.veuisdk.utils.TimeUtils;
import com.rd.veuisdk.model.FrameInfo2;
import com.rd.veuisdk.model.TimeSpan;
import com.rd.veuisdk.model.WordInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class WordSubtitleCreator {
    private ArrayList<WordInfo> words = new ArrayList<>();
    private Context context;
    private int width;
    private int height;
    private HashMap<Integer, Boolean> completed = new HashMap<>();
    private ArrayList<SubtitleObject> subtitles = new ArrayList<>();
    private static int cachedWidth = 0;
    private static int cachedHeight = 0;

    public WordSubtitleCreator(Context ctx, ArrayList<WordInfo> wordList, int w, int h) {
        context = ctx;
        words = wordList;
        width = w;
        height = h;
    }

    /**
     * Clears and returns the same list object on every call, so an earlier result changes too.
     */
    public ArrayList<SubtitleObject> createSubtitles( int parentWidth, int parentHeight) {
        subtitles.clear();
        ArrayList<WordInfo> subtitleWords = EditorHolder.getInstance().getWords();
        int totalWords = subtitleWords.size();


        completed.clear();
        if (totalWords == 0) {

            return subtitles;
        }


        for (int i = 0; i < totalWords; i++) {
            WordInfo wordInfo = subtitleWords.get(i);
            // Old subtitles are dropped so each call leaves exactly one subtitle per word.
            wordInfo.clearSubtitles();

            int scaledX = (int) (wordInfo.getPivot()[0] * width);
            int scaledY = (int) (wordInfo.getPivot()[1] * height);

            DefaultValues.getInstance().load(wordInfo.getFontIndex());

            // Marking and then clearing leaves the word's dirty flag cleared whatever it was
            // before.
            wordInfo.markDirty();
            wordInfo.clearDirty();

            // Left and top come from getOpacity and getRatio, and width and height come from
            // getXRatio and getYRatio, as in the builder.
            RectF showRect = new RectF(
                    (float) wordInfo.getOpacity(),
                    (float) wordInfo.getRatio(),
                    (float) (wordInfo.getOpacity() + wordInfo.getXRatio()),
                    (float) (wordInfo.getRatio() + wordInfo.getYRatio())
            );

            SubtitleObject subtitle = new SubtitleObject(
                    wordInfo.getId(),
                    wordInfo.getTextSize(),
                    wordInfo.getAlpha(),
                    parentWidth,
                    parentHeight
            );

            subtitle.setTimelineRange(
                    TimeUtils.toTime(wordInfo.getStartTime()),
                    TimeUtils.toTime(wordInfo.getEndTime())
            );

            // A fade of 100 on each side, converted by TimeUtils.toTime like the range above.
            subtitle.setFadeInOut(
                    TimeUtils.toTime(100),
                    TimeUtils.toTime(100)
            );

            subtitle.setShowRectangle(showRect, parentWidth, parentHeight);

            subtitles.add(subtitle);
            wordInfo.addSubtitle(subtitle);

            // Only positions already in the constructor's list are overwritten; extra words are
            // not appended.
            if (i < words.size()) {
                words.set(i, wordInfo);
            }
        }

        return subtitles;
    }



    public void setParentSize(int parentWidth, int parentHeight) {
        ArrayList<CaptionObject> captions = new ArrayList<>();
        int count = words.size();
        for (int i = 0; i < count; i++) {
            CaptionObject cap = words.get(i).getCaptionObject();
            cap.setParentSize(parentWidth, parentHeight);
            captions.add(cap);
        }
    }

    /**
     * w and h are not used; the callback gets the constructor list's captions in list order.
     */
    public void fetchCaptions( int w, int h, CaptionCallback callback) {
        ArrayList<CaptionObject> captions = new ArrayList<>();
        int count = words.size();
        for (int i = 0; i < count; i++) {
            WordInfo word = words.get(i);
            CaptionObject cap = word.getCaptionObject();
            captions.add(cap);
        }
        callback.onCaptionsReady(captions);
    }

    /**
     * Appends to the targets without clearing them. Each frame lasts until the next frame's time
     * and the last frame ends at its own time, for example times 0, 40, 80 give (0,40), (40,80),
     * (80,80). The target keys are positions, not the source keys.
     */
    public static void buildTimeArrays(
            SparseArray<FrameInfo2> sourceFrames,
            ArrayList<TimeSpan> sourceTimeSpans,
            SparseArray<FrameInfo> targetFrames,
            ArrayList<TimeArray> targetTimeSpans
    ) {
        int spanCount = sourceTimeSpans.size();
        for (int i = 0; i < spanCount; i++) {
            TimeSpan span = sourceTimeSpans.get(i);
            targetTimeSpans.add(new TimeArray(span.getStart(), span.getEnd()));
        }
        int frameCount = sourceFrames.size();
        for (int j = 0; j < frameCount; j++) {
            FrameInfo2 frameInfo = sourceFrames.valueAt(j);
            targetFrames.append(j, new FrameInfo(frameInfo.time, j + 1 < frameCount ? sourceFrames.valueAt(j + 1).time : frameInfo.time));
        }
    }
}
