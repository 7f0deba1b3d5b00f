/*
 * Renders each word's animated style frames to temporary PNG files and schedules them as timed
 * SubtitleObjects, then reports the per-word image groups through an ImageTimelineCallback.
 * buildWordImages reads the word list from EditorHolder. When the output size matches the previous
 * build, it reuses each word that is unchanged and not dirty, and it hands every other word to a
 * WordRenderTask on the thread pool. Each task scales the word's sizes, picks a timing layout from
 * the style's time spans, and attaches subtitles to both the WordInfo and a WordImage. Under the
 * builder's lock it then marks its position complete. notifyIfDone fires the callback once every
 * entry in completed is true, saving the constructor's word list first when a task did the work.
 */
package com.rd.veuisdk.subtitle;

import android.content.Context;
import android.graphics.Point;
import android.graphics.RectF;
import android.text.TextUtils;

import com.rd.lib.utils.ThreadPoolUtils;
import com.rd.vecore.models.SubtitleObject;
import com.rd.vecore.models.caption.CaptionObject;
import com.rd.veuisdk.EditorHolder;
import com.rd.veuisdk.template.TemplateManager;
import com.rd.veuisdk.utils.FileNameUtils;
import com.rd.veuisdk.utils.TimeUtils;
import com.rd.veuisdk.model.FrameInfo2;
import com.rd.veuisdk.model.StyleInfo;
import com.rd.veuisdk.model.TimeSpan;
import com.rd.veuisdk.model.WordImage;
import com.rd.veuisdk.model.WordInfo;
import com.rd.veuisdk.ui.WordView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class WordSubtitleBuilder {
    private String TAG;
    /**
     * Maps a word's position in EditorHolder's list to whether its image group is ready;
     * notifyIfDone scans it.
     */
    private HashMap<Integer, Boolean> completed;
    /**
     * The constructor's list: findWordByIndex searches it, tasks write rendered words back into
     * it, and notifyIfDone saves it.
     */
    private ArrayList<WordInfo> words;
    /**
     * Set by every buildWordImages call and read by running tasks for pivot scaling and the view
     * size, so a task sees the size of the latest build.
     */
    private int width;
    private int height;
    private Context context;
    /**
     * Static, so shared by every builder instance; holds the size of the last non-empty build so
     * the next build can tell whether the output size changed.
     */
    private static int lastWidth = 0;
    private static int lastHeight = 0;
    /**
     * Filled by the reuse path in loop order and by tasks as they finish, so its order is not the
     * words' order.
     */
    private ArrayList<WordImage> wordImages;

    /**
     * The 1024 defaults are overwritten at once by w and h; the passed list is kept as the same
     * object, not copied.
     */
    public WordSubtitleBuilder(Context ctx, ArrayList<WordInfo> wordList, int w, int h) {
        TAG = WordSubtitleBuilder.class.getName();
        completed = new HashMap<>();
        words = new ArrayList<>();
        wordImages = new ArrayList<>();
        width = 1024;
        height = 1024;
        context = ctx;
        words = wordList;
        width = w;
        height = h;
    }

    /**
     * Linear scan matching on getIndex, not list position; returns the first match, or null when
     * no word has that index.
     */
    private WordInfo findWordByIndex(int index) {
        WordInfo word = null;
        int count = words.size();
        for (int i = 0; i < count; i++) {
            WordInfo w = words.get(i);
            if (w.getIndex() == index) {
                word = w;
                break;
            }
        }
        return word;
    }

    /**
     * Pushes the given parent size into the CaptionObject of each word in the constructor's list.
     */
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
     * Synchronized on the builder, the same monitor the tasks take before reporting, so no task
     * can mark itself done until this loop has marked every position pending.
     */
    public synchronized void buildWordImages( int w, int h, ImageTimelineCallback callback) {

        width = w;
        height = h;
        wordImages.clear();
        // This local shadows the field: positions in EditorHolder's list become the keys of
        // completed and the task indexes.
        ArrayList<WordInfo> words = EditorHolder.getInstance().getWords();
        int totalWords = words.size();

        // An empty list reports the just-cleared wordImages at once and leaves the static last
        // size untouched.
        if (totalWords == 0) {
            callback.onImagesReady(wordImages);
            return;
        }

        // Compared against the previous non-empty build of any instance, then recorded for the
        // next one.
        boolean sameSize = lastWidth == w && lastHeight == h;
        lastWidth = w;
        lastHeight = h;

      boolean hasMissingImages = false;
        for (int i = 0; i < totalWords; i++) {
            // Every position starts pending; a reused word flips to true a few lines later, while
            // a submitted word stays false until its task finishes.
            completed.put(i, false);
            WordInfo savedWord = words.get(i);
            WordInfo existingWord = findWordByIndex(savedWord.getIndex());
            // reuse the existing word when the output size has not changed
            if (sameSize && savedWord.equals(existingWord) && !existingWord.isDirty()) {
                // A reused word's WordImage carries only its times and rotation, with no
                // subtitles, and the word's existing subtitles are left in place.
                WordImage wordImage = new WordImage((int) savedWord.getStartTime(), (int) savedWord.getEndTime());
                wordImage.setRotation(savedWord.getRotation());
                wordImages.add(wordImage);
                completed.put(i, true);
                hasMissingImages = false;
                continue;
            }
            // Old subtitles are dropped so the task's new ones replace them rather than pile up.
            savedWord.clearSubtitles();
            ThreadPoolUtils.executeEx(new WordRenderTask(i, savedWord, w, h, callback));
            hasMissingImages = true;
        }
        // If any task was submitted, its position is still false here, so the callback waits for
        // the last task. If every word was reused, the callback fires now on the calling thread
        // and nothing is saved.
        notifyIfDone(callback, hasMissingImages);
    }

        /**
         * Renders one word on a pool thread; index is the word's position in EditorHolder's list
         * and the key it completes in completed.
         */
        private class WordRenderTask implements Runnable {
       private int index;
       private WordInfo wordInfo;
        private int parentWidth;
        private int parentHeight;
        private ImageTimelineCallback callback;
        private WordImage wordImage;
        private WordView item;
        private SubtitleObject subtitle;
        /**
         * Placeholder only; run replaces it with the style's frame period before any use.
         */
        private int frameDuration = 100;

        public WordRenderTask(int index, WordInfo wordInfo, int parentWidth, int parentHeight, ImageTimelineCallback callback) {
            this.index = index;
            this.wordInfo = wordInfo;
            this.parentWidth = parentWidth;
            this.parentHeight = parentHeight;
            this.callback = callback;

            // Start and end times are cast to int for the image group that collects this word's
            // subtitles.
            wordImage = new WordImage((int) this.wordInfo.getStartTime(), (int) this.wordInfo.getEndTime());

        }

        @Override
        public void run() {

            // The pivot is a fraction of the builder's current size, for example (0.5, 0.25) at
            // 1280x720 gives (640, 180).
            int scaledX = (int) (wordInfo.getPivot()[0] * width);
            int scaledY = (int) (wordInfo.getPivot()[1] * height);

            // scale the stored ratios to the parent size
            if (wordInfo.isDirty()) {
                // The text size is a fraction of the parent width, for example an x ratio of 0.05
                // at 1080 gives 54.
                int fontPx = (int) (wordInfo.getXRatio() * parentWidth);
                wordInfo.setTextSize(fontPx);
                wordInfo.setYRatio((int) (wordInfo.getYRatio() * parentHeight));
            } else {
                // Non-fixed words rescale text size only when getTextSize is 100, and height
                // only when getAlpha is 100.
                if (wordInfo.getTextSize() == 100) {
                    int fontPx = (int) (wordInfo.getXRatio() * parentWidth);
                    wordInfo.setTextSize(fontPx);
                }
                if (wordInfo.getAlpha() == 100) {
                    wordInfo.setYRatio((int) (wordInfo.getYRatio() * parentHeight));
                }
            }

            // The flag is cleared once scaling is done, so a later build can reuse this word from
            // the constructor's list instead of rendering and rescaling it again.
            wordInfo.clearDirty();


            // The style chosen by font index supplies the frames, time spans and segment duration
            // that drive all the timing below.
            StyleInfo style = TemplateManager.getInstance().getStyleInfo(wordInfo.getFontIndex());


            // Left and top come from getOpacity and getRatio; width and height come from getXRatio
            // and getYRatio. Example: 0.1, 0.2, 0.5, 0.1 gives (0.1, 0.2) to (0.6, 0.3).
            RectF showRect = new RectF((float) wordInfo.getOpacity(), (float) wordInfo.getRatio(), (float) (wordInfo.getOpacity() + wordInfo.getXRatio()), (float) (wordInfo.getRatio() + wordInfo.getYRatio()));


            // The frame period is the time gap between the first two frames, for example 0 and 40
            // give 40; every subtitle lasts exactly this long.
            frameDuration = style.frames.valueAt(1).time - style.frames.valueAt(0).time;


            int wordDuration = (int) (wordInfo.getEndTime() - wordInfo.getStartTime());
            int patternCount = style.timeSpans.size();


            // Styles without a two- or three-span pattern play every frame in order and repeat the
            // whole run each segmentDuration. Example: a word from 0 to 1000 with segmentDuration
            // 400 gives requiredFrames 3, so a 40 ms frame j shows at 40j, 400+40j and 800+40j.
            if (patternCount != 2 && patternCount != 3) {
                int requiredFrames = (int) Math.ceil((double) wordDuration / style.segmentDuration);
                int frameCount = style.frames.size();
                for (int j = 0; j < frameCount; j++) {
                    FrameInfo2 frame = style.frames.valueAt(j);
                    if (frame == null) {
                        continue;
                    }
                    item = createWordView(wordInfo, style, frame, scaledX, scaledY);
                    // The temp name is keyed by word position and frame, so words and frames don't
                    // overwrite each other's images within one build.
                    String imagePath = FileNameUtils.getTempFilePath("word_" + index + "j_" + j, "png");
                    item.setImagePath(imagePath);
                    item.prepare();
                    // A frame whose PNG is not on disk after prepare gets no subtitle.
                    if (!new File(imagePath).exists()) {
                        continue;
                    }
                    for (int k = 0; k < requiredFrames; k++) {
                        subtitle = new SubtitleObject(imagePath, wordInfo.getTextSize(), wordInfo.getAlpha(), parentWidth, parentHeight);
                        int start = (int) wordInfo.getStartTime() + frameDuration * j + k * style.segmentDuration;
                        // Copies starting at or after the word's end are dropped; a kept copy may
                        // end up to one frame period past it.
                        if (start < wordInfo.getEndTime()) {
                            int end = start + frameDuration;
                            subtitle.setTimelineRange(TimeUtils.toTime(start), TimeUtils.toTime(end));
                            subtitle.setShowRectangle(showRect, parentWidth, parentHeight);
                            wordInfo.addSubtitle(subtitle);
                            wordImage.addSubtitle(subtitle);
                        }
                    }
                }
            }  else {
                // The first span plays once from the word's start using frames 0 onward, for
                // example a 200 ms span at 40 ms per frame shows frames 0 to 4 at offsets 0 to
                // 160.
                TimeSpan introSpan = style.timeSpans.get(0);
                int introFrames = introSpan.getDuration() / frameDuration;
                for (int k = 0; k < introFrames; k++) {
                    FrameInfo2 frame = style.frames.valueAt(k);
                    if (frame == null) continue;
                    item = createWordView(wordInfo, style, frame, scaledX, scaledY);
                    String imagePath = FileNameUtils.getTempFilePath("word_" + index + "j_" + k + "_" + introSpan.getStart(), "png");
                    item.setImagePath(imagePath);
                    item.prepare();
                    if (!new File(imagePath).exists()) continue;
                    subtitle = new SubtitleObject(imagePath, wordInfo.getTextSize(), wordInfo.getAlpha(), parentWidth, parentHeight);
                    int start = (int) wordInfo.getStartTime() + frameDuration * k;
                    if (start < wordInfo.getEndTime()) {
                        int end = start + frameDuration;
                        subtitle.setTimelineRange(TimeUtils.toTime(start), TimeUtils.toTime(end));
                        subtitle.setShowRectangle(showRect, parentWidth, parentHeight);
                        wordInfo.addSubtitle(subtitle);
                        wordImage.addSubtitle(subtitle);
                    }
                }

                // Later spans run only if the intro ends before the word does.
                int outroStart = (int) (wordInfo.getStartTime() + introSpan.getDuration());
                if (outroStart < wordInfo.getEndTime()) {
                    // With two spans, the second loops from the intro's end until the word ends.
                    if (patternCount == 2) {
                        int outroBudget = (int) (wordInfo.getEndTime() - outroStart);
                        TimeSpan outroSpan = style.timeSpans.get(1);
                        int outroOffset = outroSpan.getStart() / frameDuration;
                        int outroDuration = outroSpan.getDuration();
                        // Example: word 0 to 1000, intro 200, so a budget of 800; a second span
                        // starting at 200 and lasting 160 gives offset 5, repeats 5 and frames 5
                        // to 8.
                        int outroRepeats = (int) Math.ceil((double) outroBudget / outroDuration);
                        int outroFrameEnd = outroDuration / frameDuration + outroOffset;
                        for (int k = outroOffset; k < outroFrameEnd && k < style.frames.size(); k++) {
                            FrameInfo2 frame = style.frames.valueAt(k);
                            if (frame == null) continue;
                            item = createWordView(wordInfo, style, frame, scaledX, scaledY);
                            String imagePath = FileNameUtils.getTempFilePath("word_" + index + "j_" + k + "begin_" + outroSpan.getStart(), "png");
                            item.setImagePath(imagePath);
                            item.prepare();
                            if (!new File(imagePath).exists()) continue;
                            for (int r = 0; r < outroRepeats; r++) {
                                subtitle = new SubtitleObject(imagePath, wordInfo.getTextSize(), wordInfo.getAlpha(), parentWidth, parentHeight);
                                // Continuing the example, frame 6 in repeat 2 starts at 40 + 200 +
                                // 320 = 560.
                                int start = (k - outroOffset) * frameDuration + outroStart + outroDuration * r;
                                if (start < wordInfo.getEndTime()) {
                                    int end = start + frameDuration;
                                    subtitle.setTimelineRange(TimeUtils.toTime(start), TimeUtils.toTime(end));
                                    subtitle.setShowRectangle(showRect, parentWidth, parentHeight);
                                    wordInfo.addSubtitle(subtitle);
                                    wordImage.addSubtitle(subtitle);
                                }
                            }
                        }

                    } else if (patternCount == 3) {
                        // With three spans, the last span is pinned to the word's end and the
                        // middle span loops between the intro and it, but only if the last span
                        // fits in the time left after the intro.
                        TimeSpan tailSpan = style.timeSpans.get(2);
                        if (tailSpan.getDuration() < wordInfo.getEndTime() - wordInfo.getStartTime() - style.timeSpans.get(0).getDuration()) {
                            int tailOffset = tailSpan.getStart() / frameDuration;
                            int frameLimit = tailSpan.getEnd() / frameDuration;
                            // Example: a word from 0 to 2000 with a 300 ms tail gives tailStart
                            // 1700, and the tail frames play from 1700 at one frame period apart.
                            int tailStart = (int) (wordInfo.getEndTime() - tailSpan.getDuration());
                            for (int k = tailOffset; k < frameLimit; k++) {
                                FrameInfo2 frame = style.frames.valueAt(k);
                                if (frame == null) continue;
                                item = createWordView(wordInfo, style, frame, scaledX, scaledY);
                                String imagePath = FileNameUtils.getTempFilePath("word_" + index + "j_" + k + "begin_" + tailSpan.getStart(), "png");
                                item.setImagePath(imagePath);
                                item.prepare();
                                if (!new File(imagePath).exists()) continue;
                                subtitle = new SubtitleObject(imagePath, wordInfo.getTextSize(), wordInfo.getAlpha(), parentWidth, parentHeight);
                                int start = frameDuration * (k - tailOffset) + tailStart;
                                if (start < wordInfo.getEndTime()) {
                                    int end = start + frameDuration;
                                    subtitle.setTimelineRange(TimeUtils.toTime(start), TimeUtils.toTime(end));
                                    subtitle.setShowRectangle(showRect, parentWidth, parentHeight);
                                    wordInfo.addSubtitle(subtitle);
                                    wordImage.addSubtitle(subtitle);
                                }
                            }

                            // The middle loop fills from the intro's end up to where the tail
                            // begins; copies starting at or past repeatEnd are dropped.
                            int repeatEnd = (int) (wordInfo.getEndTime() - tailSpan.getDuration());
                            TimeSpan repeatSpan = style.timeSpans.get(1);
                            int repeatDuration = repeatSpan.getDuration();
                            int repeatOffset = repeatSpan.getStart() / frameDuration;
                            // Continuing the example with intro 200 and a 400 ms middle span,
                            // ceil(1500 / 400) gives 4 repeats.
                            int repeatFrames = (int) Math.ceil((double) (repeatEnd - outroStart) / repeatDuration);
                            int repeatFrameEnd = repeatDuration / frameDuration + repeatOffset;
                            for (int k = repeatOffset; k < repeatFrameEnd; k++) {
                                FrameInfo2 frame = style.frames.valueAt(k);
                                if (frame == null) continue;
                                item = createWordView(wordInfo, style, frame, scaledX, scaledY);
                                String imagePath = FileNameUtils.getTempFilePath("word_" + index + "j_" + k + "begin_" + repeatSpan.getStart(), "png");
                                item.setImagePath(imagePath);
                                item.prepare();
                                if (!new File(imagePath).exists()) continue;
                                for (int r = 0; r < repeatFrames; r++) {
                                    subtitle = new SubtitleObject(imagePath, wordInfo.getTextSize(), wordInfo.getAlpha(), parentWidth, parentHeight);
                                    int start = (k - repeatOffset) * frameDuration + outroStart + repeatDuration * r;
                                    if (start < repeatEnd) {
                                        int end = start + frameDuration;
                                        subtitle.setTimelineRange(TimeUtils.toTime(start), TimeUtils.toTime(end));
                                        subtitle.setShowRectangle(showRect, parentWidth, parentHeight);
                                        wordInfo.addSubtitle(subtitle);
                                        wordImage.addSubtitle(subtitle);
                                    }
                                }
                            }
                        } else {
                            // When the tail does not fit, the frames from the tail span's start
                            // play once, straight on from the intro's end, for as many whole frame
                            // periods as remain.
                            int restStart = (int) (wordInfo.getStartTime() + introSpan.getDuration());
                            int frameOffset = tailSpan.getStart() / frameDuration;
                            // Integer division. Example: 620 ms left at 40 ms per frame gives 15,
                            // counted from frameOffset.
                            int restFrames = (int) ((wordInfo.getEndTime() - restStart) / frameDuration);
                            int availableFrames = style.frames.size();
                            for (int k = frameOffset; k < frameOffset + restFrames; k++) {
                                // Positions past the style's last frame are skipped, so a long
                                // word can run out of frames before its end.
                                if (k >= availableFrames) continue;
                                FrameInfo2 frame = style.frames.valueAt(k);
                                if (frame == null) continue;
                                item = createWordView(wordInfo, style, frame, scaledX, scaledY);
                                String imagePath = FileNameUtils.getTempFilePath("word_" + index + "j_" + k + "begin_" + introSpan.getStart(), "png");
                                item.setImagePath(imagePath);
                                item.prepare();
                                if (!new File(imagePath).exists()) continue;
                                subtitle = new SubtitleObject(imagePath, wordInfo.getTextSize(), wordInfo.getAlpha(), parentWidth, parentHeight);
                                int start = frameDuration * (k - frameOffset) + restStart;
                                if (start < wordInfo.getEndTime()) {
                                    int end = start + frameDuration;
                                    subtitle.setTimelineRange(TimeUtils.toTime(start), TimeUtils.toTime(end));
                                    subtitle.setShowRectangle(showRect, parentWidth, parentHeight);
                                    wordInfo.addSubtitle(subtitle);
                                    wordImage.addSubtitle(subtitle);
                                }
                            }
                        }
                    }
                }
            }


            // The word is marked complete only after its subtitles are attached, under the
            // builder's lock, so that only the last task's notifyIfDone sees every index done.
            // index is the word's place in EditorHolder's list; the constructor's list takes the
            // word there only when it holds the same word index at that place.
            synchronized (WordSubtitleBuilder.this) {
                // wordImages and words are shared by all tasks, so they are updated only while
                // holding the builder's lock.
                wordImages.add(wordImage);
                if (index < words.size() && words.get(index).getIndex() == wordInfo.getIndex()) {
                    words.set(index, wordInfo);
                }
                completed.put(index, true);
                notifyIfDone(callback, true);
            }
        }
    }

    /**
     * Builds the view for one frame image. An empty text falls back to the style's hint and a text
     * color of -1 falls back to the style's default color, and the canvas uses the builder's
     * current size.
     */
    private WordView createWordView(WordInfo wordInfo, StyleInfo style, FrameInfo2 frame, int scaledX, int scaledY) {

        return new WordView(
                context,
                wordInfo.getLabel(),
                TextUtils.isEmpty(wordInfo.getText())?style.getHint():wordInfo.getText(),
                wordInfo.getTextColor() == -1?style.getTextDefaultColor():wordInfo.getTextColor(),
                wordInfo.getFontFilePath(),
                wordInfo.getAnimationIndex(),
                new Point(width, height),
                new Point(scaledX, scaledY),
                wordInfo.getReserved(),
                wordInfo.getWidthScale(),
                style,
                frame.pic
        );
    }

    /**
     * Both callers hold the builder's lock. An empty map counts as all done, and one false entry
     * stops the scan. The callback runs on whichever thread finishes last, and the constructor's
     * list is saved to EditorHolder first only when hadWork is true.
     */
    private void notifyIfDone(ImageTimelineCallback callback, boolean hadWork) {
        boolean allDone = true;
        Iterator<Map.Entry<Integer, Boolean>> iter = completed.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<Integer, Boolean> entry = iter.next();
            if (!entry.getValue()) {
                allDone = false;
                break;
            }
        }

        if (allDone) {
            if (hadWork) {
                EditorHolder.getInstance().saveWords(words);
            }
            callback.onImagesReady(wordImages);
        }
    }
}
