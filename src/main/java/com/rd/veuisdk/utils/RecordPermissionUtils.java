package com.rd.veuisdk.utils;

/**
 * First-use flags of the split hint and the voice-over tip, kept for the process.
 */
public class RecordPermissionUtils {
    private static boolean splitShown = false;
    private static boolean recorded = false;

    public static boolean isFirstSplit() {
        return !splitShown;
    }

    public static void setFirstSplitShown() {
        splitShown = true;
    }

    /** True until a first recording has been made: the tip and the permission check are due. */
    public static boolean needCheck() {
        return !recorded;
    }

    public static void onRecordStopped() {
        recorded = true;
    }
}
