/*
 * Data of one circle post, built only by Gson from a JSON array, so the field names must match the
 * JSON keys. images or video may be absent, which leaves them null, and CircleAdapter checks both
 * before use.
 */
package com.calberia.juxian.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子动态 (a row of URL_DYNAMIC_NEW): the poster, the live activity it belongs to, text, photos or a video
 */
public class CircleBean {
    private String nick;
    private String honor;
    private String avatar;
    private String title;
    private String time;
    private String content;
    private List<ImageBean> images;
    private VideoBean video;

    /**
     * The TypeToken subclass captures ArrayList<CircleBean> so each element is parsed as a
     * CircleBean.
     */
    public static List<CircleBean> arrayCircleBeanFromData(String json) {
        return new Gson().fromJson(json, new TypeToken<ArrayList<CircleBean>>() {
        }.getType());
    }

    public String getNick() {
        return nick;
    }

    public String getHonor() {
        return honor;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }

    public List<ImageBean> getImages() {
        return images;
    }

    public VideoBean getVideo() {
        return video;
    }
}
