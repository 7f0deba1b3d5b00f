package com.rd.lib.ui;

/** Stand-in for the video kit's closed core (not served by any registry): a view that turns with the device's orientation (degrees). */
public interface Rotatable {
    void setOrientation(int orientation);
}
