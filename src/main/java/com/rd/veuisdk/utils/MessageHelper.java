package com.rd.veuisdk.utils;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * A plain message dialog with an OK button.
 */
public class MessageHelper {
    /** icon: a drawable id, 0 for none. Nothing is shown once the activity is finishing. */
    public static void show(Activity activity, String title, String message, int icon) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                .setPositiveButton(android.R.string.ok, null);
        if (icon != 0) {
            builder.setIcon(icon);
        }
        builder.show();
    }
}
