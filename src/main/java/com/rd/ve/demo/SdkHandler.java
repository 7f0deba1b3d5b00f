package com.rd.ve.demo;

import android.content.Context;

import com.rd.veuisdk.SdkEntry;

/**
 * The host's side of the video kit: what it does with the kit's results.
 */
public class SdkHandler {

    public SdkEntry.ISdkCallBack getCallBack() {
        return new SdkEntry.ISdkCallBack() {
            @Override
            public void onGetVideo(Context context, String videoPath) {
                android.util.Log.i("SdkHandler", "video: " + videoPath);
            }
        };
    }
}
