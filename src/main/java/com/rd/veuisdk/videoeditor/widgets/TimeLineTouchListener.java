package com.rd.veuisdk.videoeditor.widgets;

/**
 * A finger on a timeline: down, each move, and up or cancel.
 */
public interface TimeLineTouchListener {
    void onTouchDown();

    void onTouchMove();

    void onTouchUp();
}
