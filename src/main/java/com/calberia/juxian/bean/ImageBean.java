/*
 * One post image: small is the thumbnail URL for grids, and big is the URL opened in the preview.
 */
package com.calberia.juxian.bean;

/**
 * 动态图片
 */
public class ImageBean {
    private String small;
    private String big;

    public String getSmall() {
        return small;
    }

    public String getBig() {
        return big;
    }
}
