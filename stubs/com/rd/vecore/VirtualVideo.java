package com.rd.vecore;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;

import com.rd.cache.ImageResizer;
import com.rd.vecore.exception.InvalidStateException;
import com.rd.vecore.models.MediaObject;
import com.rd.vecore.models.MediaType;
import com.rd.vecore.models.Scene;
import com.rd.vecore.models.VideoConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the video kit's closed core (not served by any registry): the virtual video, its scenes
 * played one after another. It has no native renderer: the duration comes from the scenes' media, and a
 * snapshot draws the frame Android's own decoders give for that time (a plain grey frame when they give
 * none). Times are in seconds.
 */
public class VirtualVideo {
    private final List<Scene> scenes = new ArrayList<>();

    public void addScene(Scene scene) {
        scenes.add(scene);
    }

    /** Checks that there is something to play. */
    public void build(Context context) throws InvalidStateException {
        for (Scene s : scenes) {
            if (!s.getAllMedia().isEmpty()) {
                return;
            }
        }
        throw new InvalidStateException("no media to build");
    }

    public float getDuration() {
        float d = 0;
        for (Scene s : scenes) {
            d += s.getDuration();
        }
        return d;
    }

    /** Draws the frame at time into bitmap; false when no scene's media plays at that time. */
    public boolean getSnapshot(Context context, float time, Bitmap bitmap) {
        float start = 0;
        for (Scene s : scenes) {
            float end = start + s.getDuration();
            if (time >= start && time <= end && !s.getAllMedia().isEmpty()) {
                MediaObject m = s.getAllMedia().get(0);
                Bitmap frame = frameAt(m, m.getTrimStart() + (time - start) * m.getSpeed(), bitmap.getWidth());
                Canvas c = new Canvas(bitmap);
                if (frame == null) {
                    c.drawColor(Color.DKGRAY);
                } else {
                    c.drawBitmap(frame, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), new Paint(Paint.FILTER_BITMAP_FLAG));
                    frame.recycle();
                }
                return true;
            }
            start = end;
        }
        return false;
    }

    private static Bitmap frameAt(MediaObject m, float seconds, int width) {
        if (m.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inSampleSize = Math.max(1, m.getWidth() / Math.max(1, width));
            return ImageResizer.decodeFile(m.getMediaPath(), o);
        }
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(m.getMediaPath());
            return r.getFrameAtTime((long) (seconds * 1000000), MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                r.release();
            } catch (Exception ignored) {
            }
        }
    }

    public void release() {
        scenes.clear();
    }

    /**
     * The file's duration in seconds (0 when it can't be read); a given config receives the video's
     * size.
     */
    public static float getMediaInfo(String path, VideoConfig config) {
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(path);
            String d = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (config != null) {
                String w = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String h = r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                if (w != null && h != null) {
                    config.setVideoSize(Integer.parseInt(w), Integer.parseInt(h));
                }
            }
            return d == null ? 0 : Long.parseLong(d) / 1000f;
        } catch (RuntimeException e) {
            return 0;
        } finally {
            try {
                r.release();
            } catch (Exception ignored) {
            }
        }
    }
}
