/*
 * Wraps the private preferences file "pre_create_live" with keys chosen by the caller. Values
 * survive restarts until clear() removes all of them at once.
 */
package com.calberia.juxian.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 创建直播/选题时暂存的选项 (SharedPreferences "pre_create_live"), cleared once used.
 */
public class PreCreateLiveUtil {
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("pre_create_live", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    /**
     * Reading a key that setString wrote would throw ClassCastException, so each key must keep one
     * type.
     */
    public static int getInt(Context context, String key, int defValue) {
        return sp(context).getInt(key, defValue);
    }

    public static void setInt(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    /**
     * Removes every key in the file, not only the ones a given caller wrote.
     */
    public static void clear(Context context) {
        sp(context).edit().clear().apply();
    }
}
