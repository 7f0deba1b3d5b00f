package com.calberia.juxian.bean;

/**
 * 动态图片
 */
public class ImageBean {
    private String small;

    public String getSmall() {
        return small;
    }
}
