/*
 * A created personal live's title, date and introduction. objectFromData parses it from JSON, and
 * it moves between screens as a Parcelable, as OneLiveActivity reads it.
 */
package com.calberia.juxian.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * 个人直播 (the result of URL_CREATE_PERSONAL_LIVE)
 */
public class MyLive implements Parcelable {

    private String title;
    private String date;
    private String introduce;

    /**
     * Must read in the same order writeToParcel writes: title, date, introduce; swapping either
     * side would put the date into the title.
     */
    protected MyLive(Parcel in) {
        title = in.readString();
        date = in.readString();
        introduce = in.readString();
    }

    /**
     * CREATOR is the static field Android looks up to rebuild a MyLive from a Parcel.
     */
    public static final Creator<MyLive> CREATOR = new Creator<MyLive>() {
        @Override
        public MyLive createFromParcel(Parcel in) {
            return new MyLive(in);
        }

        @Override
        public MyLive[] newArray(int size) {
            return new MyLive[size];
        }
    };

    public static MyLive objectFromData(String json) {
        return new Gson().fromJson(json, MyLive.class);
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getIntroduce() {
        return introduce;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * flags are ignored; exactly three strings are written, and null strings are allowed by
     * writeString.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(date);
        dest.writeString(introduce);
    }
}
