package com.rd.recorder.api;

/**
 * Stand-in for the video kit's closed camera core (not served by any registry). It opens no camera,
 * so the camera in use stays the default back one until a facing is set.
 */
public class RecorderCore {
    private static boolean faceFront;

    public static void setFaceFront(boolean front) {
        faceFront = front;
    }

    public static boolean isFaceFront() {
        return faceFront;
    }
}
