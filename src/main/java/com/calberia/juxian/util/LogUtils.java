/*
 * Forwards to android.util.Log only while the public DEBUG flag is true, so setting it to false
 * silences every call. String.valueOf turns a null message into "null", and the one-argument e
 * logs under the tag "juxian".
 */
package com.calberia.juxian.util;

import android.util.Log;

/**
 * 日志工具: Log.i / Log.e behind one switch.
 */
public class LogUtils {
    public static boolean DEBUG = true;
    private static final String TAG = "juxian";

    public static void i(String tag, String msg) {
        if (DEBUG) Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (DEBUG) Log.e(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }
}
