package com.calberia.juxian.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子动态 (a row of URL_DYNAMIC_NEW)
 */
public class CircleBean {
    private String nick;
    private String avatar;
    private String title;
    private String time;
    private String content;
    private List<ImageBean> images;

    public static List<CircleBean> arrayCircleBeanFromData(String str) {
        return new Gson().fromJson(str, new TypeToken<ArrayList<CircleBean>>() {
        }.getType());
    }

    public String getNick() {
        return nick;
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
}
