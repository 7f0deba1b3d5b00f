package com.calberia.juxian.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播活动 (a row of URL_ACT_LIVE)
 */
public class ActLiveBean {
    private int id;
    private String date;
    private String title;
    private String user;

    public static List<ActLiveBean> arrayActLiveBeanFromData(String str) {
        return new Gson().fromJson(str, new TypeToken<ArrayList<ActLiveBean>>() {
        }.getType());
    }

    public int getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }

    public String getUser() {
        return user;
    }
}
