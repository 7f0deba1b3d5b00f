/*
 * A task row holding id, name, numeric status and creation time. Gson parses it from a JSON array
 * into an ArrayList, so the JSON keys must match the field names, createtime included.
 */
package com.calberia.juxian.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务 (a row of URL_MYTASK)
 */
public class MyTaskBean {
    private int id;
    private String name;
    private int status;
    private String createtime;

    public static List<MyTaskBean> arrayTaskBeanFromData(String json) {
        return new Gson().fromJson(json, new TypeToken<ArrayList<MyTaskBean>>() {
        }.getType());
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public String getCreatetime() {
        return createtime;
    }
}
