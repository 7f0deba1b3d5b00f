/*
 * Data holder for one segment with two ranges: a timeline range set through setPosition and
 * setEndPosition, and a start and end set through setStart and setEndTime. It also holds a bounds
 * Rect and a list of SplitRect tiles. No method checks order or ties the two ranges together.
 */
package com.rd.veuisdk.model;

import android.graphics.Rect;

import java.util.ArrayList;

/**
 * Holds two ranges, tlStart/tlEnd and start/end. getDuration uses only start and end.
 */
public class SplitItem {
    private int tlStart;
    private int tlEnd;
    private int start;
    private int end;
    private Rect bounds;
    /**
     * Starts as an empty list, so getSplitRects is non-null until setSplitRects passes null.
     */
    private ArrayList<SplitRect> rects = new ArrayList<>();

    public int getStartTime() {
        return start;
    }

    public int getPosition() {

        return tlStart;
    }

    public void setPosition(int timelineStart) {

        this.tlStart = timelineStart;
    }

    public int getEndPosition() {
        return tlEnd;
    }

    public void setEndPosition(int timelineEnd) {

        this.tlEnd = timelineEnd;
    }

    public void setStart(int start) {

        this.start = start;
    }

    public int getEndTime() {

        return end;
    }

    public void setEndTime(int end) {

        this.end = end;
    }

    public Rect getBounds() {
        return bounds;
    }

    /**
     * Negative when end is below start: start 500 and end 300 give -200.
     */
    public int getDuration() {

        return this.end - this.start;
    }

    public void setBounds(Rect bounds) {

        this.bounds = bounds;
    }

    @Override
    public String toString() {
        return "SplitItem [tlstart=" + tlStart + ", tlend=" + tlEnd + ", start=" + start + ", end=" + end + ", mRect=" + bounds + ", list=" + rects + "]";
    }

    public ArrayList<SplitRect> getSplitRects() {
        return rects;
    }

    public void setSplitRects(ArrayList<SplitRect> rects) {
        this.rects = rects;
    }

}
