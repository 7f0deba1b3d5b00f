package com.rd.vecore.models.caption;

/** Stand-in for the video kit's closed core (not served by any registry): one frame of an animated caption, from start to end in ms. */
public class FrameInfo {
    public final int start, end;

    public FrameInfo(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
