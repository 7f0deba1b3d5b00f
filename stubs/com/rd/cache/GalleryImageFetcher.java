package com.rd.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.rd.gallery.IImage;
import com.rd.gallery.IVideo;

/**
 * Stand-in for the video kit's closed core (not served by any registry): the ImageResizer for the
 * gallery's items; a video shows a frame of its own, cropped to the thumbnail size.
 */
public class GalleryImageFetcher extends ImageResizer {
    public GalleryImageFetcher(Context context, int width, int height) {
        super(context, width, height);
    }

    @Override
    protected String keyOf(Object data) {
        return data instanceof IImage ? ((IImage) data).getDataPath() : super.keyOf(data);
    }

    @Override
    protected Bitmap processBitmap(Object data) {
        if (data instanceof IVideo) {
            Bitmap frame = ThumbnailUtils.createVideoThumbnail(((IVideo) data).getDataPath(), MediaStore.Images.Thumbnails.MINI_KIND);
            return frame == null ? null : ThumbnailUtils.extractThumbnail(frame, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }
        return super.processBitmap(keyOf(data));
    }
}
