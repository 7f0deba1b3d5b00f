package com.rd.vecore.models.caption;

/** Stand-in for the video kit's closed core (not served by any registry): a span of an animated caption, from start to end in ms. */
public class TimeArray {
    public final int start, end;

    public TimeArray(int start, int end) {
        this.start = start;
        this.end = end;
    }
}
