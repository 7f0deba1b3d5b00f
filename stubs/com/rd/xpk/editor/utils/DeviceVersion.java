package com.rd.xpk.editor.utils;

import android.os.Build;

/** Stand-in for the video kit's closed core (not served by any registry): the Android version checks. */
public class DeviceVersion {
    public static boolean hasJellyBeanMR2() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }
}
