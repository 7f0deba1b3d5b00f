package com.calberia.juxian.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈子动态 (a row of URL_DYNAMIC_NEW)
 */
public class CircleBean {

    public static List<CircleBean> arrayCircleBeanFromData(String str) {
        return new Gson().fromJson(str, new TypeToken<ArrayList<CircleBean>>() {
        }.getType());
    }
}
