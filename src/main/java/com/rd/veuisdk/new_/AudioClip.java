/*
 * Holds a voice-over clip with its times in ms and its volume. toMusic turns the times into core
 * time through TimeUtils.toTime and builds a core Music from them.
 */
package com.rd.veuisdk.new_;

import com.rd.vecore.Music;
import com.rd.veuisdk.utils.TimeUtils;

/**
 * A recorded voice-over clip: its file, where it sits on the video (ms) and its volume (0..100).
 */
public class AudioClip {
    private final int id;
    private final String path;
    private int start;
    private int end;
    /**
     * The factor is passed to the core as the mix factor; it defaults to 50.
     */
    private int factor = 50;

    public AudioClip(int id, String path) {
        this.id = id;
        this.path = path;
    }

    /**
     * Every field is copied, so the copy equals the original until one of them is changed.
     */
    public AudioClip(AudioClip clip) {
        this(clip.id, clip.path);
        start = clip.start;
        end = clip.end;
        factor = clip.factor;
    }

    public int getId() {
        return id;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public int getFactor() {
        return factor;
    }

    public void setFactor(int factor) {
        this.factor = factor;
    }

    /** The clip as music of the core, placed on the timeline in seconds. */
    public Music toMusic() {
        Music music = new Music(path);
        // start and end are kept in ms and converted only here.
        music.setTimelineRange(TimeUtils.toTime(start), TimeUtils.toTime(end));
        music.setMixFactor(factor);
        return music;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AudioClip)) {
            return false;
        }
        AudioClip c = (AudioClip) o;
        // Every field is compared. hashCode uses only the id, which stays consistent because equal
        // clips always share an id.
        return id == c.id && start == c.start && end == c.end && factor == c.factor
                && (path == null ? c.path == null : path.equals(c.path));
    }

    @Override
    public int hashCode() {
        return id;
    }
}
