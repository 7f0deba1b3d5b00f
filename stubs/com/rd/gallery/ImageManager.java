package com.rd.gallery;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Stand-in for the video kit's closed core (not served by any registry): lists the media store's
 * photos, and videos when asked, of one bucket or of all, in the given sort order.
 */
public class ImageManager {
    public static class ImageListParam {
        /** null lists every bucket. */
        public String mBucketId;
        final String sortOrder;
        final boolean withVideos;

        ImageListParam(String sortOrder, boolean withVideos) {
            this.sortOrder = sortOrder;
            this.withVideos = withVideos;
        }
    }

    public static ImageListParam allPhotos(String sortOrder) {
        return allPhotos(sortOrder, false);
    }

    public static ImageListParam allPhotos(String sortOrder, boolean withVideos) {
        return new ImageListParam(sortOrder, withVideos);
    }

    public static IImageList makeImageList(ContentResolver cr, ImageListParam p) {
        MediaList list = new MediaList();
        list.query(cr, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, p, false);
        if (p.withVideos) {
            list.query(cr, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, p, true);
        }
        return list;
    }

    private static class Image implements IImage {
        int id;
        String path, bucketId, bucketName;
        long dateTaken;

        @Override
        public int getId() {
            return id;
        }

        @Override
        public String getDataPath() {
            return path;
        }

        @Override
        public long getDateTaken() {
            return dateTaken;
        }

        @Override
        public boolean isValid() {
            return path != null && new File(path).exists();
        }

        @Override
        public String toString() {
            return path;
        }
    }

    private static class Video extends Image implements IVideo {
        long duration;

        @Override
        public long getDuration() {
            return duration;
        }
    }

    private static class MediaList implements IImageList {
        private final List<Image> items = new ArrayList<>();

        void query(ContentResolver cr, Uri uri, ImageListParam p, boolean video) {
            String[] cols = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
                    MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.Images.ImageColumns.BUCKET_ID,
                    MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, video ? MediaStore.Video.VideoColumns.DURATION : MediaStore.MediaColumns._ID};
            Cursor c = p.mBucketId == null ? cr.query(uri, cols, null, null, p.sortOrder)
                    : cr.query(uri, cols, MediaStore.Images.ImageColumns.BUCKET_ID + "=?", new String[]{p.mBucketId}, p.sortOrder);
            if (c == null) {
                return;
            }
            try {
                while (c.moveToNext()) {
                    Image i = video ? new Video() : new Image();
                    i.id = c.getInt(0);
                    i.path = c.getString(1);
                    i.dateTaken = c.getLong(2);
                    i.bucketId = c.getString(3);
                    i.bucketName = c.getString(4);
                    if (video) {
                        ((Video) i).duration = c.getLong(5);
                    }
                    items.add(i);
                }
            } finally {
                c.close();
            }
        }

        @Override
        public HashMap<String, String> getBucketIds() {
            HashMap<String, String> map = new HashMap<>();
            for (Image i : items) {
                map.put(i.bucketId, i.bucketName);
            }
            return map;
        }

        @Override
        public HashMap<String, String> getDCIMBucketIds() {
            String dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getPath() + "/";
            HashMap<String, String> map = new HashMap<>();
            for (Image i : items) {
                if (i.path != null && i.path.startsWith(dcim)) {
                    map.put(i.bucketId, i.bucketName);
                }
            }
            return map;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public IImage getImageAt(int index) {
            return items.get(index);
        }

        @Override
        public void close() {
            items.clear();
        }
    }
}
