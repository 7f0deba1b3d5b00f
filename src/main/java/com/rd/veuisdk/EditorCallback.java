package com.rd.veuisdk;

import com.rd.vecore.VirtualVideo;

/**
 * What the edit screen offers its fragments: the player (times in ms), the audio reload and the
 * filter choice.
 */
public interface EditorCallback {
    void addPlaybackListener(PlaybackListener listener);

    void removePlaybackListener(PlaybackListener listener);

    int getDuration();

    int getCurrentPosition();

    void seekTo(int ms);

    boolean isPlaying();

    void start();

    void pause();

    /** Rebuilds the soundtrack from the voice-over clips; reset also stops playback. */
    void reloadAudio(boolean reset);

    /** The video being edited, for the fragments' thumbnails. */
    VirtualVideo getEditorVideo();

    /** A filter of the fixed filter row, by its code. */
    void selectFilter(int code);

    /** A filter of the filter grid, by its id. */
    void changeFilter(int id);

    interface PlaybackListener {
        void onPositionChanged(int position, int duration);

        void onPlayerCompletion();

        void onPlayerPrepared();
    }
}
