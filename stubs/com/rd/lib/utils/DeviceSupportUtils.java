package com.rd.lib.utils;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

/**
 * Stand-in for the video kit's closed core (not served by any registry): the device's encoding
 * abilities. Every frame can be a key frame when the device has an H.264 encoder.
 */
public class DeviceSupportUtils {
    public static boolean checkSupportAllKeyFrame() {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (info.isEncoder()) {
                for (String type : info.getSupportedTypes()) {
                    if ("video/avc".equalsIgnoreCase(type)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
