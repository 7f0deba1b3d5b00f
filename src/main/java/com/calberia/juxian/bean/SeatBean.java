/*
 * One seat's URL, read by Gson from the seat_url key.
 */
package com.calberia.juxian.bean;

import java.io.Serializable;

/**
 * 机位
 */
public class SeatBean implements Serializable {
    private String seat_url;

    public String getSeat_url() {
        return seat_url;
    }
}
