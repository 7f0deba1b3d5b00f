/*
 * One chunk record of a video read by Gson; only state is exposed.
 */
package com.calberia.juxian.bean;

/**
 * 视频分片 (state 2: stored)
 */
public class Truck {
    private int trunk_number;
    private int state;

    public int getState() {
        return state;
    }
}
