package com.rd.vecore.models;

import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;

import com.rd.cache.ImageResizer;

/**
 * Stand-in for the video kit's closed core (not served by any registry): one media file of a scene.
 * It reads the file's type, size and duration once, then keeps the trim range and speed it is given.
 * Times are in seconds; getDuration is the trimmed length played at the speed.
 */
public class MediaObject implements Cloneable {
    private static int nextId = 1;
    private final int id;
    private final String path;
    private MediaType type = MediaType.MEDIA_IMAGE_TYPE;
    private int width, height;
    private float trimStart, trimEnd, speed = 1f;

    public MediaObject(String path) {
        this.path = path;
        synchronized (MediaObject.class) {
            id = nextId++;
        }
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(path);
            if ("yes".equals(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO))) {
                type = MediaType.MEDIA_VIDEO_TYPE;
                width = parse(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                height = parse(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                trimEnd = parse(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000f;
            }
        } catch (RuntimeException e) {
            // not a media file the retriever knows: read as an image below
        } finally {
            try {
                r.release();
            } catch (Exception ignored) {
            }
        }
        if (type == MediaType.MEDIA_IMAGE_TYPE) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            ImageResizer.decodeFile(path, o);
            width = o.outWidth;
            height = o.outHeight;
        }
    }

    static int parse(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public MediaObject clone() {
        try {
            return (MediaObject) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** Plays the file from start to end, in seconds of the file. */
    public void setTimeRange(float start, float end) {
        trimStart = start;
        trimEnd = end;
    }

    public float getTrimStart() {
        return trimStart;
    }

    public float getTrimEnd() {
        return trimEnd;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getSpeed() {
        return speed;
    }

    public float getDuration() {
        return (trimEnd - trimStart) / speed;
    }

    public MediaType getMediaType() {
        return type;
    }

    public String getMediaPath() {
        return path;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getId() {
        return id;
    }
}
