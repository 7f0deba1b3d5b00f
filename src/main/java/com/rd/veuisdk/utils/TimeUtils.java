package com.rd.veuisdk.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Conversions between the kit's milliseconds and the core's seconds, and a short toast.
 */
public class TimeUtils {
    /** Milliseconds to seconds. */
    public static float toTime(long ms) {
        return ms / 1000f;
    }

    /** Seconds to milliseconds, rounded. */
    public static int secondsToMs(float seconds) {
        return Math.round(seconds * 1000);
    }

    public static void showToast(Context context, int strId) {
        Toast.makeText(context, strId, Toast.LENGTH_SHORT).show();
    }
}
