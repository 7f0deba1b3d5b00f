package com.rd.vecore.models;

/** Stand-in for the video kit's closed core (not served by any registry): the kind of a media file. */
public enum MediaType {
    MEDIA_VIDEO_TYPE, MEDIA_IMAGE_TYPE
}
