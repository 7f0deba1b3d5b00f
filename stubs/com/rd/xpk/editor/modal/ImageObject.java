package com.rd.xpk.editor.modal;

import java.util.HashMap;

/** Stand-in for the video kit's closed core (not served by any registry): an image layer and its filter's parameters. */
public class ImageObject {
    /** The filter's parameters by name (numbers and paths). */
    public static class FilterParameters extends HashMap<String, Object> {
    }
}
