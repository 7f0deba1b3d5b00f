package com.rd.veuisdk;

import android.support.v4.app.FragmentActivity;

/**
 * The media picker screen. Here only its options: a leading extra cell in the photo grid, and the
 * single-pick mode.
 */
public class SelectMediaActivity extends FragmentActivity {
    public static boolean showCamera = false;
    public static boolean singleMode = false;
}
