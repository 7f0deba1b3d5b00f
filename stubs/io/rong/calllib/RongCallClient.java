/*
 * Stand-in for the RongCloud call library's client, which no registry serves: keeps the video profile it
 * is given and the session of the last call started.
 */
package io.rong.calllib;

public class RongCallClient {
    private static final RongCallClient sInstance = new RongCallClient();
    private RongCallCommon.CallVideoProfile mVideoProfile = RongCallCommon.CallVideoProfile.VIDEO_PROFILE_360P;
    private RongCallSession mSession;

    public static RongCallClient getInstance() {
        return sInstance;
    }

    public void setVideoProfile(RongCallCommon.CallVideoProfile profile) {
        mVideoProfile = profile;
    }

    public RongCallCommon.CallVideoProfile getVideoProfile() {
        return mVideoProfile;
    }

    public RongCallSession getCallSession() {
        return mSession;
    }

    /** Called by the call kit when it starts a call. */
    public void setCallSession(RongCallSession session) {
        mSession = session;
    }
}
