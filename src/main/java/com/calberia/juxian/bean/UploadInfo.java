package com.calberia.juxian.bean;

/**
 * 图文动态: the activity it belongs to and its text.
 */
public class UploadInfo {
    private final int id;
    private final String content;

    public UploadInfo(int id, String content) {
        this.id = id;
        this.content = content;
    }

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }
}
