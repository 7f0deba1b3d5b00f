package com.rd.veuisdk;

import android.app.Activity;

/**
 * The screen that makes a picture from text, opened from the photo picker's first cell.
 */
public class ExtPhotoActivity extends Activity {
}
