package com.rd.vecore.models;

/** Stand-in for the video kit's closed core (not served by any registry): a transition into a scene, kept by its title. */
public class Transition {
    private final String title;

    public Transition(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
