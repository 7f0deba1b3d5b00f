/*
 * Update information made of a version string and a URL, parsed from JSON and passed between
 * screens as a Parcelable.
 */
package com.calberia.juxian.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * 版本信息 (the result of URL_UPDATE_VER)
 */
public class Version implements Parcelable {
    private String version;
    private String url;

    /**
     * Reads version then url, mirroring writeToParcel; a new field needs the same position on both
     * sides.
     */
    protected Version(Parcel in) {
        version = in.readString();
        url = in.readString();
    }

    public static final Creator<Version> CREATOR = new Creator<Version>() {
        @Override
        public Version createFromParcel(Parcel in) {
            return new Version(in);
        }

        @Override
        public Version[] newArray(int size) {
            return new Version[size];
        }
    };

    /**
     * Fields are matched to the JSON keys version and url.
     */
    public static Version objectFromData(String json) {
        return new Gson().fromJson(json, Version.class);
    }

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(version);
        dest.writeString(url);
    }
}
