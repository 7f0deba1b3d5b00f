package com.rd.veuisdk;

import android.content.Context;

import java.io.File;

/**
 * The video kit's entry: the host application hands it its context, the folder for the kit's
 * resources (created here), its key and secret, and the callback that receives the kit's results.
 */
public class SdkEntry {

    /** Receives what the kit hands back to the host: the path of a video it produced. */
    public interface ISdkCallBack {
        void onGetVideo(Context context, String videoPath);
    }

    private static boolean sDebugLog;
    private static Context sContext;
    private static String sResourcePath;
    private static String sAppKey;
    private static String sAppSecret;
    private static ISdkCallBack sCallBack;

    public static void enableDebugLog(boolean enable) {
        sDebugLog = enable;
    }

    /**
     * @return whether the resource folder exists
     */
    public static boolean initialize(Context context, String resourcePath, String appKey, String appSecret, ISdkCallBack callBack) {
        sContext = context.getApplicationContext();
        sResourcePath = resourcePath;
        sAppKey = appKey;
        sAppSecret = appSecret;
        sCallBack = callBack;
        File dir = new File(resourcePath);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean isDebugLog() {
        return sDebugLog;
    }

    public static Context getContext() {
        return sContext;
    }

    public static String getResourcePath() {
        return sResourcePath;
    }

    public static ISdkCallBack getSdkCallBack() {
        return sCallBack;
    }
}
