package com.rd.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.rd.lib.utils.ThreadPoolUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stand-in for the video kit's closed core (not served by any registry): loads image files scaled
 * down to about the given size on a pool thread, keeps them in an optional ImageCache and shows them
 * in the ImageView that asked last.
 */
public class ImageResizer {
    protected final Context context;
    protected final int width, height;
    private final Map<ImageView, Object> requests = Collections.synchronizedMap(new WeakHashMap<ImageView, Object>());
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Object pauseLock = new Object();
    private Bitmap loadingImage;
    private ImageCache cache;
    private volatile boolean paused, exitTasksEarly;

    public ImageResizer(Context context, int width, int height) {
        this.context = context;
        this.width = width;
        this.height = height;
    }

    public void setLoadingImage(Bitmap bitmap) {
        loadingImage = bitmap;
    }

    public void addImageCache(Context context, ImageCache.ImageCacheParams params) {
        cache = new ImageCache(params);
    }

    public void loadImage(final Object data, final ImageView view) {
        if (data == null) {
            return;
        }
        final String key = keyOf(data);
        Bitmap b = cache == null ? null : cache.getFromMemory(key);
        if (b != null) {
            requests.remove(view);
            view.setImageBitmap(b);
            return;
        }
        requests.put(view, data);
        view.setImageBitmap(loadingImage);
        ThreadPoolUtils.executeEx(new Runnable() {
            @Override
            public void run() {
                synchronized (pauseLock) {
                    while (paused && !exitTasksEarly) {
                        try {
                            pauseLock.wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
                if (exitTasksEarly || !data.equals(requests.get(view))) {
                    return;
                }
                Bitmap bmp = cache == null ? null : cache.getFromDisk(key);
                if (bmp == null) {
                    bmp = processBitmap(data);
                    if (bmp != null && cache != null) {
                        cache.put(key, bmp);
                    }
                }
                final Bitmap result = bmp;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null && data.equals(requests.get(view))) {
                            requests.remove(view);
                            view.setImageBitmap(result);
                        }
                    }
                });
            }
        });
    }

    protected String keyOf(Object data) {
        return String.valueOf(data);
    }

    protected Bitmap processBitmap(Object data) {
        return decodeFile(String.valueOf(data), width, height);
    }

    /** Decodes the file at the largest power-of-two reduction that keeps it at least width x height. */
    public static Bitmap decodeFile(String path, int width, int height) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        decodeFile(path, o);
        o.inSampleSize = 1;
        while (o.outWidth / (o.inSampleSize * 2) >= width && o.outHeight / (o.inSampleSize * 2) >= height) {
            o.inSampleSize *= 2;
        }
        o.inJustDecodeBounds = false;
        return decodeFile(path, o);
    }

    /** BitmapFactory.decodeFile through a stream of our own; null when the file can't be read. */
    public static Bitmap decodeFile(String path, BitmapFactory.Options o) {
        try (FileInputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, o);
        } catch (IOException e) {
            return null;
        }
    }

    /** While paused, loads wait before they start. */
    public void setPauseWork(boolean pause) {
        synchronized (pauseLock) {
            paused = pause;
            pauseLock.notifyAll();
        }
    }

    /** Loads not yet finished are dropped while set. */
    public void setExitTasksEarly(boolean exit) {
        synchronized (pauseLock) {
            exitTasksEarly = exit;
            pauseLock.notifyAll();
        }
    }

    public void flushCache() {
        final ImageCache c = cache;
        if (c != null) {
            ThreadPoolUtils.executeEx(new Runnable() {
                @Override
                public void run() {
                    c.flush();
                }
            });
        }
    }

    public void cleanUpCache() {
        final ImageCache c = cache;
        if (c != null) {
            ThreadPoolUtils.executeEx(new Runnable() {
                @Override
                public void run() {
                    c.clearCache();
                }
            });
        }
    }
}
