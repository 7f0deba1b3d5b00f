/*
 * Stateless static helpers. Each one either queries the Context it is given or works only on its
 * arguments, and none keeps anything between calls.
 */
package com.calberia.juxian.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.xutils.http.RequestParams;

/**
 * 通用工具
 */
public class CommonUtils {

    /** Logs a request's address and parameters under the given tag. */
    public static void logRequestParameters(RequestParams params, String tag) {
        LogUtils.i(tag, "请求参数:" + params.toString());
    }

    /** True for null, empty text and the text "null". */
    public static boolean isNull(String str) {
        // Whitespace-only text counts as empty after trim. "null" matches only exactly, so "NULL"
        // gives false, and " null" also gives false because the trimmed text is not empty and
        // equals is tested on the untrimmed string.
        return str == null || str.trim().length() == 0 || "null".equals(str);
    }

    public static boolean isInstalledApp(Context context, String packageName) {
        try {
            // Flags 0: only whether the package is known matters, and NameNotFoundException means
            // it is not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Requires the network to be connected, not just present. A null manager or no active
        // network gives false.
        return info != null && info.isConnected();
    }

    /** Scales a bitmap down to half its width and height. */
    public static Bitmap bigBitmapToSmall(Bitmap bitmap) {
        // Halving uses integer division, for example 101×3 becomes 50×1. Math.max keeps each side
        // at least 1, because createScaledBitmap rejects a zero size.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 2), Math.max(1, bitmap.getHeight() / 2), true);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Returns an empty string, not null, when the app's own package cannot be found.
            return "";
        }
    }

    public static void launchActivity(Activity activity, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        // With a null bundle the activity starts without extras.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
    }

    /** The device id, or the Android id where the phone's id may not be read. */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Both a null id and a SecurityException (reading the id without phone-state
            // permission) fall through to the Android id below.
            String id = tm == null ? null : tm.getDeviceId();
            if (id != null) return id;
        } catch (SecurityException e) {
            LogUtils.i("CommonUtils", "getIMEI " + e.getMessage());
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }
}
