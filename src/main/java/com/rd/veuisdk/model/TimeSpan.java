package com.rd.veuisdk.model;

/**
 * A span of a caption style's animation, in ms from the style's start.
 */
public class TimeSpan {
    private final int start;
    private final int end;

    public TimeSpan(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public int getDuration() {
        return end - start;
    }

    @Override
    public String toString() {
        return "TimeSpan[" + start + "," + end + "]";
    }
}
