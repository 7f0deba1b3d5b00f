package com.rd.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.rd.http.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the video kit's closed core (not served by any registry): a bitmap cache in memory
 * (a share of the heap) and on disk (PNG files in the app's cache folder, written on flush).
 */
public class ImageCache {
    public static class ImageCacheParams {
        final File diskDir;
        float memPercent = 0.1f;

        public ImageCacheParams(Context context, String uniqueName) {
            diskDir = new File(context.getCacheDir(), uniqueName);
        }

        public void setMemCacheSizePercent(float percent) {
            memPercent = percent;
        }
    }

    private final LruCache<String, Bitmap> memory;
    private final File dir;
    private final Map<String, Bitmap> unwritten = new HashMap<>();

    public ImageCache(ImageCacheParams params) {
        memory = new LruCache<String, Bitmap>(Math.max(1, (int) (Runtime.getRuntime().maxMemory() / 1024 * params.memPercent))) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount() / 1024;
            }
        };
        dir = params.diskDir;
    }

    public Bitmap getFromMemory(String key) {
        return memory.get(key);
    }

    /** Reads a bitmap stored on disk into memory; call off the main thread. */
    public Bitmap getFromDisk(String key) {
        File f = new File(dir, MD5.getMD5(key));
        Bitmap b = f.exists() ? ImageResizer.decodeFile(f.getPath(), null) : null;
        if (b != null) {
            memory.put(key, b);
        }
        return b;
    }

    public synchronized void put(String key, Bitmap bitmap) {
        memory.put(key, bitmap);
        unwritten.put(key, bitmap);
    }

    /** Writes the bitmaps added since the last flush to disk. */
    public synchronized void flush() {
        dir.mkdirs();
        for (Map.Entry<String, Bitmap> e : unwritten.entrySet()) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, MD5.getMD5(e.getKey())))) {
                e.getValue().compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException ignored) {
                // a bitmap that can't be written is only kept in memory
            }
        }
        unwritten.clear();
    }

    public synchronized void clearCache() {
        memory.evictAll();
        unwritten.clear();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }
}
