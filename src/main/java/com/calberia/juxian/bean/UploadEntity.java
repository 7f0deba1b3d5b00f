/*
 * An image path waiting for upload, fixed at construction.
 */
package com.calberia.juxian.bean;

/**
 * 待上传的图片
 */
public class UploadEntity {
    private final String path;

    public UploadEntity(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
