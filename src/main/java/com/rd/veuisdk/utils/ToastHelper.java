package com.rd.veuisdk.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toasts of the kit.
 */
public class ToastHelper {
    public static void show(Context context, String text) {
        if (context != null) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    /** gravity 0 keeps the default place; ms over 2000 shows the long toast. */
    public static void show(Context context, int gravity, int strId, int ms) {
        Toast toast = Toast.makeText(context, strId, ms > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        if (gravity != 0) {
            toast.setGravity(gravity, 0, 0);
        }
        toast.show();
    }
}
