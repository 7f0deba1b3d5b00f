package com.calberia.juxian.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件缓存: one file per key under the cache dir "ACache". A value put with a time to live is
 * stored after its expiry time; once that time has passed it reads as null and its file is removed.
 */
public class ACache {
    private static final Map<String, ACache> mInstanceMap = new HashMap<String, ACache>();
    private final File cacheDir;

    private ACache(File cacheDir) {
        this.cacheDir = cacheDir;
        cacheDir.mkdirs();
    }

    public static ACache get(Context ctx) {
        File dir = new File(ctx.getCacheDir(), "ACache");
        synchronized (mInstanceMap) {
            ACache cache = mInstanceMap.get(dir.getAbsolutePath());
            if (cache == null) {
                cache = new ACache(dir);
                mInstanceMap.put(dir.getAbsolutePath(), cache);
            }
            return cache;
        }
    }

    /**
     * @param saveTime seconds the value stays readable
     */
    public void put(String key, String value, int saveTime) {
        long expires = System.currentTimeMillis() + saveTime * 1000L;
        write(newFile(key), expires + "-" + value);
    }

    /** The value, or null when it is missing or has expired. */
    public String getAsString(String key) {
        File file = newFile(key);
        if (!file.exists()) return null;
        String data = read(file);
        if (data == null) return null;
        int sep = data.indexOf('-');
        try {
            if (System.currentTimeMillis() > Long.parseLong(data.substring(0, sep))) {
                file.delete();
                return null;
            }
        } catch (RuntimeException e) {
            return null;
        }
        return data.substring(sep + 1);
    }

    private File newFile(String key) {
        return new File(cacheDir, String.valueOf(key.hashCode()));
    }

    private static void write(File file, String data) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(data.getBytes("UTF-8"));
        } catch (IOException e) {
            LogUtils.e("ACache", "put " + e.getMessage());
        } finally {
            if (out != null) try { out.close(); } catch (IOException ignored) { }
        }
    }

    private static String read(File file) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] buf = new byte[(int) file.length()];
            int n = 0;
            while (n < buf.length) {
                int r = in.read(buf, n, buf.length - n);
                if (r < 0) break;
                n += r;
            }
            return new String(buf, 0, n, "UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) try { in.close(); } catch (IOException ignored) { }
        }
    }
}
