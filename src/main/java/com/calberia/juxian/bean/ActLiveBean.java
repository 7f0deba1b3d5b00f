/*
 * One live activity, parsed by Gson from a JSON array, with id, date, title, user, url, introduce,
 * head and a list of seats. It is Serializable so it can travel in an Intent together with its
 * SeatBean list.
 */
package com.calberia.juxian.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 直播活动 (a row of URL_ACT_LIVE)
 */
public class ActLiveBean implements Serializable {
    private int id;
    private String date;
    private String title;
    private String user;
    private String url;
    private String introduce;
    private String head;
    /**
     * Read from the JSON key address; SeatBean is also Serializable, so the whole bean serializes.
     */
    private ArrayList<SeatBean> address;

    /**
     * The anonymous TypeToken keeps the ArrayList element type, so Gson builds ActLiveBean objects
     * rather than generic maps.
     */
    public static List<ActLiveBean> arrayActLiveBeanFromData(String json) {
        return new Gson().fromJson(json, new TypeToken<ArrayList<ActLiveBean>>() {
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

    public String getUrl() {
        return url;
    }

    public String getIntroduce() {
        return introduce;
    }

    public String getHead() {
        return head;
    }

    public ArrayList<SeatBean> getAddress() {
        return address;
    }
}
