/*
 * Stand-in for the Baidu map SDK's initializer, which no registry serves: keeps the application context.
 * No map is drawn here; the app only initializes the SDK.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext();
    }

    public static boolean isInitialized() {
        return sContext != null;
    }
}
