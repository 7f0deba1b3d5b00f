/*
 * Drives the audio page of the edit screen on a 10 s clip. The page opens in landscape and plays,
 * a refused microphone leaves music unmuted, and too short a take is rejected with a dialog. A
 * take can be selected, given a volume, auditioned, replaced and reset. Clips saved before survive
 * a reset when the page is left and reopened. Recorder shadows MediaRecorder so a take's reported
 * duration equals the time the test idles while holding the button, and forgetSavedClips empties
 * the holder's clips after each test.
 */
package com.rd.veuisdk.new_;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.rd.vecore.Music;
import com.rd.veuisdk.EditorHolder;
import com.rd.veuisdk.KitMedia;
import com.rd.veuisdk.R;
import com.rd.veuisdk.VideoEditActivity;
import com.rd.veuisdk.ui.ThumbNailLine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AudioFragmentTest.Recorder.class)
public class AudioFragmentTest {
    /** A microphone recording as long as it ran, as the device's recorder writes it. */
    @Implements(MediaRecorder.class)
    public static class Recorder extends ShadowMediaRecorder {
        /**
         * Static, so the test sets it before pressing record and clears it after; it stays set
         * until cleared.
         */
        static boolean refused; // the microphone is not to be had
        private long startedAt;

        @Implementation
        protected void start() {
            if (refused) {
                throw new IllegalStateException("microphone refused");
            }
            super.start();
            // Under the paused looper, uptimeMillis moves only when the test idles, so stop
            // measures exactly the idled time.
            startedAt = SystemClock.uptimeMillis();
        }

        @Implementation
        protected void stop() {
            super.stop();
            try {
                // An empty file is enough, because the duration comes from the retriever metadata
                // registered next, not from the file's contents.
                new File(getOutputPath()).createNewFile();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            ShadowMediaMetadataRetriever.addMetadata(getOutputPath(), MediaMetadataRetriever.METADATA_KEY_DURATION,
                    "" + (SystemClock.uptimeMillis() - startedAt));
        }
    }

    private VideoEditActivity editor;

    @After
    public void forgetSavedClips() {
        // Clears the clips kept by EditorHolder's shared instance, which would otherwise carry
        // over into the next test.
        EditorHolder.getInstance().setAudioClips(new ArrayList<AudioClip>());
    }

    @Test
    @Config(qualifiers = "land")
    public void opensInLandscape() {
        editor = KitMedia.editor(10000);
        editor.findViewById(R.id.kit_edit_tab2).performClick();
        idle(200);
        assertTrue(editor.findViewById(R.id.iv_audio_record).isShown());
        editor.findViewById(R.id.ivPlayerState).performClick();
        // 1700 ms of playback shows as 0:01, the whole seconds played.
        idle(1700);
        assertEquals("0:01", ((TextView) editor.findViewById(R.id.tv_audio_current_time)).getText().toString());
    }

    @Test
    public void recordsSelectsSetsVolumeAuditionsDeletesAndResets() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        editor = KitMedia.editor(10000);
        editor.findViewById(R.id.kit_edit_tab2).performClick();
        idle(200);
        View audition = editor.findViewById(R.id.tv_audio_audition);
        AudioManager audio = (AudioManager) editor.getSystemService(Context.AUDIO_SERVICE);

        // Starting the recording throws here, and afterwards STREAM_MUSIC must not be left muted.
        Recorder.refused = true;
        touch(editor.findViewById(R.id.iv_audio_record), MotionEvent.ACTION_DOWN, 0);
        touch(editor.findViewById(R.id.iv_audio_record), MotionEvent.ACTION_UP, 0);
        Recorder.refused = false;
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));

        // 50 ms is expected to be too short, so the take is dropped with a retry dialog and no
        // audition button.
        record(50);
        assertEquals(editor.getString(R.string.record_audio_too_short_retry),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(View.INVISIBLE, audition.getVisibility());

        record(2000);
        assertEquals(View.VISIBLE, audition.getVisibility());
        assertFalse(editor.isPlaying());

        // 1 s lies inside the 2 s take, so the record button reads del and the volume panel shows.
        scrollToTime(1000);
        assertEquals(editor.getString(R.string.del), ((TextView) editor.findViewById(R.id.tv_audio_record)).getText());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.kit_edit_volume).getVisibility());
        View bar = editor.findViewById(R.id.vsbAudioFactor);
        // Dragging from the middle to a fifth of the height from the top is expected to set the
        // factor to 80, which is checked on the saved clip and on the player's music.
        touch(bar, MotionEvent.ACTION_DOWN, bar.getHeight() / 2);
        touch(bar, MotionEvent.ACTION_MOVE, bar.getHeight() / 5);
        touch(bar, MotionEvent.ACTION_UP, bar.getHeight() / 5);

        audition.performClick();
        assertTrue(editor.isPlaying());
        AudioClip saved = EditorHolder.getInstance().getAudioClips().get(0);
        assertEquals(80, saved.getFactor());
        // The take spans at least the 2000 ms idled while recording.
        assertTrue(saved.getEnd() - saved.getStart() >= 2000);
        Music music = editor.getPlayer().getMusic().get(0);
        // Music times are the clip's milliseconds in seconds; for example, 2000 ms becomes 2.0.
        assertEquals(saved.getStart() / 1000f, music.getTimelineStart(), 0.001);
        assertEquals(saved.getEnd() / 1000f, music.getTimelineEnd(), 0.001);
        assertEquals(80, music.getMixFactor());
        editor.findViewById(R.id.ivPlayerState).performClick();
        assertFalse(editor.isPlaying());

        scrollToTime(1500);
        // Pressing record at 1.5 s hides audition and leaves the player with no music.
        touch(editor.findViewById(R.id.iv_audio_record), MotionEvent.ACTION_DOWN, 0);
        assertEquals(View.INVISIBLE, audition.getVisibility());
        assertTrue(editor.getPlayer().getMusic().isEmpty());

        record(1000);
        assertEquals(View.VISIBLE, audition.getVisibility());
        editor.findViewById(R.id.tv_audio_reset).performClick();
        assertEquals(View.INVISIBLE, audition.getVisibility());
        // Reset also returns the playhead to 0.
        assertEquals(0, editor.getCurrentPosition());
    }

    @Test
    public void cancelKeepsTheClipsSavedBefore() {
        ArrayList<AudioClip> saved = new ArrayList<>();
        // KitMedia.video only registers metadata, here a 2000 ms duration for the take's path.
        saved.add(new AudioClip(100, KitMedia.video("take.mp3", 2000)));
        saved.get(0).setStart(1000);
        saved.get(0).setEnd(3000);
        EditorHolder.getInstance().setAudioClips(saved);
        editor = KitMedia.editor(10000);
        editor.findViewById(R.id.kit_edit_tab2).performClick();
        idle(200);
        ((AudioFragment) editor.getSupportFragmentManager().findFragmentById(R.id.kit_edit_page)).resetClips();
        editor.findViewById(R.id.kit_edit_tab0).performClick();
        editor.findViewById(R.id.kit_edit_tab2).performClick();
        idle(200);
        assertEquals(1, EditorHolder.getInstance().getAudioClips().size());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.tv_audio_audition).getVisibility());
    }

    private void record(int ms) {
        View button = editor.findViewById(R.id.iv_audio_record);
        touch(button, MotionEvent.ACTION_DOWN, 0);
        // The video plays while the button is held.
        assertTrue(editor.isPlaying());
        // Idling advances the clock, which sets the take's duration through Recorder.
        idle(ms);
        touch(button, MotionEvent.ACTION_UP, 0);
    }

    private void scrollToTime(int ms) {
        ThumbNailLine line = (ThumbNailLine) editor.findViewById(R.id.audio_subline_view);
        // The scrollable width is the line's width minus an edge on each side; for example, 1040
        // px with 20 px edges and a 10000 ms clip scroll to 100 px for 1000 ms.
        int width = line.getLayoutParams().width - 2 * line.getEdgeWidth();
        editor.findViewById(R.id.audio_horizontal_scrollview).scrollTo(width * ms / editor.getDuration(), 0);
        idle(0);
    }

    private static void touch(View v, int action, float y) {
        long t = SystemClock.uptimeMillis();
        // x 1 keeps the touch inside the view's left edge; only y varies, for the vertical volume
        // bar.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, y, 0));
    }

    private static void idle(int ms) {
        // Advances the paused main looper's clock by ms, running every task due by then; 0 runs
        // only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
