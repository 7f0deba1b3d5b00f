package com.rd.veuisdk.videoeditor.widgets;

import android.view.View;

/**
 * Scroll events of a timeline: the first change after a rest, the changes after it, and the rest
 * that follows. byUser is true while a finger drives the scroll.
 */
public interface TimeLineScrollListener {
    void onScrollBegin(View view, int scrollX, int scrollY, boolean byUser);

    void onScrollProgress(View view, int scrollX, int scrollY, boolean byUser);

    void onScrollEnd(View view, int scrollX, int scrollY, boolean byUser);
}
