package com.rd.vecore.models;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the video kit's closed core (not served by any registry): a scene of the virtual video,
 * media shown together for the longest of their durations, entered through an optional transition.
 */
public class Scene {
    private final List<MediaObject> media = new ArrayList<>();
    private Transition transition;

    public Scene addMedia(MediaObject mediaObject) {
        media.add(mediaObject);
        return this;
    }

    public List<MediaObject> getAllMedia() {
        return media;
    }

    public float getDuration() {
        float d = 0;
        for (MediaObject m : media) {
            d = Math.max(d, m.getDuration());
        }
        return d;
    }

    public void setTransition(Transition transition) {
        this.transition = transition;
    }

    public Transition getTransition() {
        return transition;
    }
}
