/*
 * A post of an activity feed as read by Gson: sender, text, photos or a video, a state, the local
 * path of an uploading video, a pin flag and an upload progress. Only setTop and progress have
 * setters, so they are the fields changed after parsing.
 */
package com.calberia.juxian.bean;

import java.util.List;

/**
 * 动态 (a post of URL_ACT_DYNAMIC): text, photos or a video; state 1 is complete.
 */
public class MessageBean {
    private int id;
    private String nick;
    private String honor;
    private String content;
    private String avatar;
    private String path;
    private int state;
    private List<ImageBean> images;
    private VideoBean video;
    private boolean setTop;
    private int progress;

    public int getId() {
        return id;
    }

    public String getNick() {
        return nick;
    }

    public String getHonor() {
        return honor;
    }

    public String getContent() {
        return content;
    }

    public String getAvatar() {
        return avatar;
    }

    /** The local file of a video being uploaded. */
    public String getPath() {
        return path;
    }

    public int getState() {
        return state;
    }

    public List<ImageBean> getImages() {
        return images;
    }

    public VideoBean getVideo() {
        return video;
    }

    public boolean isSetTop() {
        return setTop;
    }

    public void setSetTop(boolean setTop) {
        this.setTop = setTop;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
