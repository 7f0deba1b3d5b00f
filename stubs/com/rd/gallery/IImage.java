package com.rd.gallery;

/** Stand-in for the video kit's closed core (not served by any registry): a photo of the device's media store. */
public interface IImage {
    int getId();

    String getDataPath();

    /** When it was taken, in ms since 1970. */
    long getDateTaken();

    /** Whether its file is still there. */
    boolean isValid();
}
