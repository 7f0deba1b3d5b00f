package com.calberia.juxian.util;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;

/**
 * 字体图标: the icon typefaces from the app's assets, loaded once.
 */
public class IconfontUtils {
    private static Typeface sTypeface;

    public static Typeface getTypeface(Context context) {
        if (sTypeface == null) {
            sTypeface = Typeface.createFromAsset(context.getAssets(), "iconfont/iconfont.ttf");
        }
        return sTypeface;
    }

    /** The home screens' icons come from the same font file. */
    public static Typeface getTypefaceHome(Context context) {
        return getTypeface(context);
    }

    public static int getColor(Context context, int colorRes) {
        if (Build.VERSION.SDK_INT >= 23) {
            return context.getColor(colorRes);
        }
        return context.getResources().getColor(colorRes);
    }
}
