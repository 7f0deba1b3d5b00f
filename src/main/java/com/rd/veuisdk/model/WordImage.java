package com.rd.veuisdk.model;

import com.rd.vecore.models.SubtitleObject;

import java.util.ArrayList;

/**
 * The rendered images of one caption word: its time range (ms), its rotation and the timed subtitle
 * images that show it.
 */
public class WordImage {
    private final int start;
    private final int end;
    private float rotation;
    private final ArrayList<SubtitleObject> subtitles = new ArrayList<>();

    public WordImage(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void addSubtitle(SubtitleObject subtitle) {
        subtitles.add(subtitle);
    }
}
