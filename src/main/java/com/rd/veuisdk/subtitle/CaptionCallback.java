/*
 * Callback that receives the list of caption objects once it is collected.
 */
package com.rd.veuisdk.subtitle;

import com.rd.vecore.models.caption.CaptionObject;

import java.util.ArrayList;

public interface CaptionCallback {
    void onCaptionsReady(ArrayList<CaptionObject> captions);
}
