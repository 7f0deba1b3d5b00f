/*
 * Stand-in for the RongCloud call library's call session, which no registry serves: with whom, and audio
 * or video. Nobody answers a call here, so it never becomes active.
 */
package io.rong.calllib;

public class RongCallSession {
    private final String mTargetId;
    private final RongCallCommon.CallMediaType mMediaType;

    public RongCallSession(String targetId, RongCallCommon.CallMediaType mediaType) {
        mTargetId = targetId;
        mMediaType = mediaType;
    }

    public String getTargetId() {
        return mTargetId;
    }

    public RongCallCommon.CallMediaType getMediaType() {
        return mMediaType;
    }

    /** When the call was answered; 0 while it has not been. */
    public long getActiveTime() {
        return 0;
    }
}
