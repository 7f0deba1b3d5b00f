/*
 * Returns a new universal-image-loader option set: one placeholder while loading, for an empty URI
 * and on failure, caching in memory and on disk, EXIF orientation honoured, and RGB_565 decoding,
 * which uses two bytes per pixel and drops alpha.
 */
package com.calberia.juxian.util;

import android.graphics.Bitmap;

import com.calberia.juxian.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 图片加载配置
 */
public class ImageUtil {

    public static DisplayImageOptions getNormalImageOptions() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.base_image_placeholder)
                .showImageForEmptyUri(R.drawable.base_image_placeholder)
                .showImageOnFail(R.drawable.base_image_placeholder)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }
}
