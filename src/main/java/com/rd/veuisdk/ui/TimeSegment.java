package com.rd.veuisdk.ui;

/**
 * An item of a ThumbNailLine: its time range in ms and its id.
 */
public class TimeSegment {
    final int id;
    int start;
    int end;
    String text = "";

    public TimeSegment(int start, int end, int id) {
        this.start = start;
        this.end = end;
        this.id = id;
    }
}
