/*
 * Upload status of each video chunk, parsed from a JSON array into an ArrayList. trunk_number
 * comes from the JSON key of that name, and only state is read back.
 */
package com.calberia.juxian.bean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 分片上传状态 (state 2: stored)
 */
public class VideoLoadInfo {
    private int trunk_number;
    private int state;

    public static List<VideoLoadInfo> arrayVideoLoadInfoFromData(String json) {
        return new Gson().fromJson(json, new TypeToken<ArrayList<VideoLoadInfo>>() {
        }.getType());
    }

    public int getState() {
        return state;
    }
}
