package com.rd.veuisdk.model;

import com.rd.gallery.IImage;

/**
 * A gallery image or video in the picker, with its selection state and its number in the selection.
 */
public class MediaItem {
    public IImage source;
    /** stable key of the media, kept across reloads */
    public int id;
    public boolean selected = false;
    public int number = 0;

    public MediaItem(IImage image) {
        source = image;
        id = (int) image.getId();
    }
}
