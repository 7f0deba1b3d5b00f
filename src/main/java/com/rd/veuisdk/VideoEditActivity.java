package com.rd.veuisdk;

import android.support.v4.app.FragmentActivity;

/**
 * The edit screen. Here only the filter chosen last, which the filter grid shows as selected.
 */
public class VideoEditActivity extends FragmentActivity {
    public static int currentFilterId = 0;
}
