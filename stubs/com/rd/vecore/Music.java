package com.rd.vecore;

/**
 * Stand-in for the video kit's closed core (not served by any registry): a music or voice-over track
 * of the virtual video, played from start to end (seconds of the video) at a mix factor (0-100).
 */
public class Music {
    private final String path;
    private float start, end;
    private int mixFactor = 100;

    public Music(String path) {
        this.path = path;
    }

    public String getMusicPath() {
        return path;
    }

    public void setTimelineRange(float start, float end) {
        this.start = start;
        this.end = end;
    }

    public float getTimelineStart() {
        return start;
    }

    public float getTimelineEnd() {
        return end;
    }

    public void setMixFactor(int mixFactor) {
        this.mixFactor = mixFactor;
    }

    public int getMixFactor() {
        return mixFactor;
    }
}
