/*
 * A single image path or URL, Serializable so lists of it can go into Intents for the preview
 * screen.
 */
package com.calberia.juxian.bean;

import java.io.Serializable;

/**
 * 图片 (sent in an Intent)
 */
public class PhotoBean implements Serializable {
    private String path;

    public PhotoBean(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
