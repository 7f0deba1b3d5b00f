/*
 * One topic row parsed by Gson from a JSON array: name, status, publisher, reviewer, review,
 * finish and publish dates, and summary. The JSON keys must match the field names, underscores
 * included, and status stays a string rather than a number.
 */
package com.calberia.juxian.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 选题 (a row of URL_XAUNTI_ASSIGN / URL_XAUNTI_SHENHE); status "0"-"3".
 */
public class TopicBean {
    private int id;
    private String name;
    private String status;
    private String publisher;
    private String reviewer;
    private String review_date;
    private String finish_date;
    private String publish_date;
    private String summary;

    /**
     * Returns an ArrayList typed through TypeToken, so each element is a TopicBean.
     */
    public static List<TopicBean> arrayTopicFromData(String json) {
        return new Gson().fromJson(json, new TypeToken<ArrayList<TopicBean>>() {
        }.getType());
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getStatus() {
        return status;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getReviewer() {
        return reviewer;
    }

    public String getReview_date() {
        return review_date;
    }

    public String getFinish_date() {
        return finish_date;
    }

    public String getPublish_date() {
        return publish_date;
    }

    public String getSummary() {
        return summary;
    }
}
