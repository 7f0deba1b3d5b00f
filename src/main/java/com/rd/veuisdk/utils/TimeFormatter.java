package com.rd.veuisdk.utils;

import java.util.Locale;

/**
 * Formats millisecond times for the kit's labels.
 */
public class TimeFormatter {
    /**
     * mm:ss (hh:mm:ss from one hour on when hours is true), with tenths when fraction is true.
     * Example: 65432 gives "01:05.4".
     */
    public static String formatTime(int ms, boolean hours, boolean fraction) {
        return formatDuration(ms, hours, fraction);
    }

    public static String formatDuration(long ms, boolean hours, boolean fraction) {
        if (ms < 0) {
            ms = 0;
        }
        long s = ms / 1000;
        String text;
        if (hours && s >= 3600) {
            text = String.format(Locale.US, "%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
        } else {
            text = String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
        }
        return fraction ? text + "." + (ms % 1000 / 100) : text;
    }

    /** mm:ss, as shown on a video cell. */
    public static String formatDuration(int ms) {
        return formatDuration(ms, false, false);
    }

    /** Seconds with one decimal, e.g. 1500 gives "1.5". */
    public static String formatProgress(int ms) {
        return String.format(Locale.US, "%.1f", Math.max(ms, 0) / 1000f);
    }

    /** m:ss, for the small landscape label. */
    public static String formatShortTime(int ms) {
        int s = Math.max(ms, 0) / 1000;
        return String.format(Locale.US, "%d:%02d", s / 60, s % 60);
    }
}
