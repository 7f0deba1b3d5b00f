/*
 * Reads and writes boolean settings in the private preferences file "config". The caller supplies
 * the key and the default returned when nothing is stored, and writes are saved in the background
 * through apply.
 */
package com.calberia.juxian.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 设置项 (SharedPreferences "config")
 */
public class PrefUtils {
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }
}
