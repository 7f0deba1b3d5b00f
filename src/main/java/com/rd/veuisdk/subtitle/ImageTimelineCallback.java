/*
 * Callback that receives the per-word image groups once every word is ready.
 */
package com.rd.veuisdk.subtitle;

import com.rd.veuisdk.model.WordImage;

import java.util.ArrayList;

public interface ImageTimelineCallback {
    void onImagesReady(ArrayList<WordImage> images);
}
