package com.rd.recorder;

import android.view.MotionEvent;

/** Stand-in for the video kit's closed camera core (not served by any registry): takes the pinch gestures that zoom the camera. */
public interface ICameraZoomHandler {
    boolean onTouch(MotionEvent event);
}
