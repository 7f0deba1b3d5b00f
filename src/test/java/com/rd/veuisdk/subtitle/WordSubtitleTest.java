/*
 * Checks two ways of turning timed words into subtitles. WordSubtitleCreator returns one plain
 * subtitle per word at once. WordSubtitleBuilder renders images in the background, reports through
 * an ImageTimelineCallback, and leaves per-frame subtitles on the words that EditorHolder returns.
 * The test waits on a latch for each build, then checks frame counts, start times and that every
 * frame file decodes. A second build, handed only the first word, shows that a styled word added
 * to the saved list still gets frames cut to fit its span.
 */
package com.rd.veuisdk.subtitle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.rd.vecore.models.SubtitleObject;
import com.rd.veuisdk.EditorHolder;
import com.rd.veuisdk.SdkEntry;
import com.rd.veuisdk.template.TemplateManager;
import com.rd.veuisdk.model.FrameInfo2;
import com.rd.veuisdk.model.StyleInfo;
import com.rd.veuisdk.model.TimeSpan;
import com.rd.veuisdk.model.WordImage;
import com.rd.veuisdk.model.WordInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Native graphics let the builder render, and the test decode, real PNG frames.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WordSubtitleTest {
    @Test
    public void oneSubtitlePerWordAndTimedFramesFromPngFiles() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ArrayList<WordInfo> words = new ArrayList<>();
        // Times are in milliseconds while subtitles report seconds, so 1000 to 2500 becomes 1.0 to
        // 2.5.
        words.add(word("Hello", 1000, 2500));
        words.add(word("World", 3000, 4000));
        // The frame checks below read the words back from EditorHolder, not from this list.
        EditorHolder.getInstance().saveWords(words);

        ArrayList<SubtitleObject> plain = new WordSubtitleCreator(context, words, 720, 1280).createSubtitles(720, 1280);
        assertEquals(2, plain.size());
        assertEquals(1.0f, plain.get(0).getTimelineStart(), 0.001);
        assertEquals(2.5f, plain.get(0).getTimelineEnd(), 0.001);
        assertEquals(3.0f, plain.get(1).getTimelineStart(), 0.001);
        assertEquals(0.1f, plain.get(1).getFadeInTime(), 0.001);

        final CountDownLatch ready = new CountDownLatch(1);
        final ArrayList<WordImage> images = new ArrayList<>();
        // buildWordImages returns before the images exist; only the callback releases the latch,
        // so a failed 20 s wait means it never came.
        new WordSubtitleBuilder(context, words, 720, 1280).buildWordImages(720, 1280, new ImageTimelineCallback() {
            @Override
            public void onImagesReady(ArrayList<WordImage> list) {
                images.addAll(list);
                ready.countDown();
            }
        });
        assertTrue(ready.await(20, TimeUnit.SECONDS));
        assertEquals(2, images.size());
        // the plain style: two frames 100 ms apart, repeated every 200 ms over the word
        ArrayList<SubtitleObject> frames = EditorHolder.getInstance().getWords().get(0).getSubtitles();
        // Hello lasts 1500 ms and each frame 100 ms, so 15 frames start at 1000, 1100 and on to
        // 2400; World's 1000 ms gives 10.
        assertEquals(15, frames.size());
        // A TreeSet sorts and drops duplicates, so a size of 15 proves no two frames share a
        // start; rounding to whole milliseconds keeps float error out of the set.
        TreeSet<Integer> starts = new TreeSet<>();
        for (SubtitleObject s : frames) {
            starts.add(Math.round(s.getTimelineStart() * 1000));
            assertEquals(0.1f, s.getTimelineEnd() - s.getTimelineStart(), 0.001);
            assertTrue(s.getPath().startsWith(SdkEntry.getResourcePath())); // the folder the host gave
            try (FileInputStream in = new FileInputStream(s.getPath())) {
                assertNotNull(BitmapFactory.decodeStream(in));
            }
        }
        assertEquals(1000, (int) starts.first());
        assertEquals(2400, (int) starts.last());
        assertEquals(15, starts.size());
        assertEquals(10, EditorHolder.getInstance().getWords().get(1).getSubtitles().size());

        // a style of intro, loop and tail (frames 100 ms apart) on a word too short for the tail,
        // built by a builder whose own list has the first word alone
        StyleInfo style = TemplateManager.getInstance().getStyleInfo(7);
        // Eight frames, 200 to 900 ms, go into style 7's map keyed by their time.
        for (int t = 200; t < 1000; t += 100) {
            FrameInfo2 frame = new FrameInfo2();
            frame.time = t;
            style.frames.put(t, frame);
        }
        style.timeSpans.add(new TimeSpan(0, 300));
        style.timeSpans.add(new TimeSpan(300, 600));
        style.timeSpans.add(new TimeSpan(600, 900));
        // Again lasts 500 ms: the 300 ms intro leaves 200 ms, less than the 300 ms tail, so five
        // 100 ms frames fill it.
        WordInfo again = word("Again", 5000, 5500);
        again.setFontIndex(7);
        words.add(again);
        // The assertion below expects Again's frames although this builder is never handed Again.
        ArrayList<WordInfo> first = new ArrayList<>(words.subList(0, 1));
        final CountDownLatch rebuilt = new CountDownLatch(1);
        new WordSubtitleBuilder(context, first, 720, 1280).buildWordImages(720, 1280, new ImageTimelineCallback() {
            @Override
            public void onImagesReady(ArrayList<WordImage> list) {
                rebuilt.countDown();
            }
        });
        assertTrue(rebuilt.await(10, TimeUnit.SECONDS));
        starts.clear();
        for (SubtitleObject s : again.getSubtitles()) {
            starts.add(Math.round(s.getTimelineStart() * 1000));
        }
        assertEquals("[5000, 5100, 5200, 5300, 5400]", starts.toString()); // intro, then frames 6 and 7
    }

    /**
     * Builds a word with its text and a start and end in milliseconds.
     */
    private static WordInfo word(String text, int start, int end) {
        WordInfo w = new WordInfo();
        w.setText(text);
        w.setTimelineRange(start, end);
        return w;
    }
}
