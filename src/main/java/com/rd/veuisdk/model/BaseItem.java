package com.rd.veuisdk.model;

/**
 * A material of the editor: a media file with its type, display name and picture-in-picture path.
 */
public class BaseItem {
    private String path;
    private String type;
    private String name;
    private String pip;

    public BaseItem(String path, String type, String name, String pip) {
        this.path = path;
        this.type = type;
        this.name = name;
        this.pip = pip;
    }
}
