/*
 * Stand-in for the RongCloud call kit, which no registry serves: written from the app's calls. Nothing is
 * dialled; a call that is started becomes the call client's session, is recorded (getStartedCalls) and is
 * shown in a toast naming whom it is with. Nobody answers, so its active time stays 0.
 */
package io.rong.callkit;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import io.rong.calllib.RongCallClient;
import io.rong.calllib.RongCallCommon;
import io.rong.calllib.RongCallSession;
import io.rong.imkit.RongIM;

public class RongCallKit {
    private static final List<RongCallSession> sStarted = new ArrayList<RongCallSession>();

    public enum CallMediaType {
        CALL_MEDIA_TYPE_AUDIO, CALL_MEDIA_TYPE_VIDEO
    }

    public static void startSingleCall(Context context, String targetId, CallMediaType mediaType) {
        boolean video = mediaType == CallMediaType.CALL_MEDIA_TYPE_VIDEO;
        RongCallSession session = new RongCallSession(targetId,
                video ? RongCallCommon.CallMediaType.VIDEO : RongCallCommon.CallMediaType.AUDIO);
        sStarted.add(session);
        RongCallClient.getInstance().setCallSession(session);
        Toast.makeText(context, (video ? "视频通话：" : "语音通话：") + RongIM.nameOf(targetId), Toast.LENGTH_SHORT).show();
    }

    /** The calls started so far, oldest first. */
    public static List<RongCallSession> getStartedCalls() {
        return sStarted;
    }
}
