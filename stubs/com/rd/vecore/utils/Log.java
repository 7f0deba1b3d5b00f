package com.rd.vecore.utils;

/** Stand-in for the video kit's closed core (not served by any registry): its log, written to Android's. */
public class Log {
    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
