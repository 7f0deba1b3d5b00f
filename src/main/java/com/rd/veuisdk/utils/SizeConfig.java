package com.rd.veuisdk.utils;

/**
 * Pixel sizes of the kit's thumbnails.
 */
public class SizeConfig {
    /** A tile of the split strip; its width follows the video's aspect. */
    public static int THUMB_WIDTH = 100;
    public static int THUMB_HEIGHT = 100;
    /** Square thumbnails: the scene strip and the filter previews. */
    public static int thumbnailSize = 150;
}
