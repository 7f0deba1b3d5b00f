/*
 * Sharing content made of a URL, title, summary and logo, read only through getters. UserBean
 * carries it as its share field.
 */
package com.calberia.juxian.bean;

/**
 * 分享内容
 */
public class ShareBean {
    private String url;
    private String title;
    private String summary;
    private String logo;

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public String getLogo() {
        return logo;
    }
}
