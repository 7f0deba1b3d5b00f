package com.rd.gallery;

/** Stand-in for the video kit's closed core (not served by any registry): a video of the device's media store. */
public interface IVideo extends IImage {
    /** Its length in ms. */
    long getDuration();
}
