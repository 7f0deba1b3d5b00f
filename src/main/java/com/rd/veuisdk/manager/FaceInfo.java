package com.rd.veuisdk.manager;

import java.io.File;

/**
 * A face sticker: where it is (or will be) saved, its icon (a path, or a drawable id for the
 * built-in one) and where it is downloaded from.
 */
public class FaceInfo {
    private final String path;
    private final String icon;
    private final String url;

    public FaceInfo(String path, String icon, String url) {
        this.path = path;
        this.icon = icon;
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }

    /** Downloaded already. */
    public boolean isExists() {
        return path != null && new File(path).exists();
    }
}
