package com.calberia.juxian.bean;

import com.google.gson.Gson;

import java.util.List;

/**
 * 活动动态 (the result of URL_ACT_DYNAMIC): the posts, the pinned posts and the next page.
 */
public class DynamicBean {
    private List<MessageBean> message;
    private List<MessageBean> top;
    private int page;

    public static DynamicBean objectFromData(String json) {
        return new Gson().fromJson(json, DynamicBean.class);
    }

    public List<MessageBean> getMessage() {
        return message;
    }

    public List<MessageBean> getTop() {
        return top;
    }

    public int getPage() {
        return page;
    }
}
