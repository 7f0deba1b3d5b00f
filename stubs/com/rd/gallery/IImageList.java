package com.rd.gallery;

import java.util.HashMap;

/** Stand-in for the video kit's closed core (not served by any registry): a list of the media store's photos (and videos). */
public interface IImageList {
    /** Bucket id to bucket name, of every bucket in the list. */
    HashMap<String, String> getBucketIds();

    /** Bucket id to bucket name, of the buckets inside the camera folder (DCIM). */
    HashMap<String, String> getDCIMBucketIds();

    int getCount();

    IImage getImageAt(int i);

    void close();
}
