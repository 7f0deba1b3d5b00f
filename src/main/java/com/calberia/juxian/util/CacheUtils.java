/*
 * Writes a request's reply as UTF-8 text to the "json" folder of the cache directory. The file is
 * named after the key, so each write replaces the earlier reply for that key.
 */
package com.calberia.juxian.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;

/**
 * 网络数据缓存: keeps the last reply of a request in a file named after its key.
 */
public class CacheUtils {

    public static void setCache(String key, String value, Context context) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(getCacheFile(key, context));
            out.write(value.getBytes("UTF-8"));
        } catch (IOException e) {
            LogUtils.e("CacheUtils", "setCache " + e.getMessage());
        } finally {
            if (out != null) try { out.close(); } catch (IOException ignored) { }
        }
    }

    private static File getCacheFile(String key, Context context) {
        File dir = new File(context.getCacheDir(), "json");
        dir.mkdirs();
        try {
            // The MD5 hex string gives a fixed file name of 32 characters, whatever characters the
            // key contains.
            byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : md5) sb.append(String.format("%02x", b));
            return new File(dir, sb.toString());
        } catch (Exception e) {
            // If MD5 or UTF-8 is unavailable, the name falls back to the key's hashCode, and two
            // different keys can then share one file.
            return new File(dir, String.valueOf(key.hashCode()));
        }
    }
}
