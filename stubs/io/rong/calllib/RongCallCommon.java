/*
 * Stand-in for the RongCloud call library's common types, which no registry serves.
 */
package io.rong.calllib;

public class RongCallCommon {
    public enum CallMediaType {
        AUDIO, VIDEO
    }

    public enum CallVideoProfile {
        VIDEO_PROFILE_360P
    }
}
