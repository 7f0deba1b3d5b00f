package com.rd.veuisdk.model;

import android.graphics.Point;

/**
 * A marker on the thumbnail strip: its time in ms and where it is drawn.
 */
public class MarkerItem {
    private int time;
    private final Point point;

    public MarkerItem(int time, Point point) {
        this.time = time;
        this.point = point;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    /** The live point: offsetting it moves the marker. */
    public Point getPoint() {
        return point;
    }
}
