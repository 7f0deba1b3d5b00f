package com.rd.veuisdk.utils;

import android.provider.MediaStore;

/**
 * The MediaStore sort order of the gallery lists.
 */
public class SortOrderHelper {
    public static String getSortOrder(boolean ascending) {
        return MediaStore.Images.ImageColumns.DATE_TAKEN + (ascending ? " ASC" : " DESC") + ", "
                + MediaStore.Images.ImageColumns._ID + (ascending ? " ASC" : " DESC");
    }
}
