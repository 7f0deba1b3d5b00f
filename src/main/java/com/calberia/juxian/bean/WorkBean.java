/*
 * Pairs a list of UserGroupBean entries with one ShareBean, built from JSON by objectFromData or
 * moved between components as a Parcel. When parcelled, the list is written as typed Parcelables
 * and the share as a JSON string.
 */
package com.calberia.juxian.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.List;

public class WorkBean implements Parcelable {

    private List<UserGroupBean> list ;
    private ShareBean share;

    /**
     * Reads the list, then the share as JSON, matching writeToParcel. createTypedArrayList
     * rebuilds each element through UserGroupBean.CREATOR, so the element layout depends on that
     * class's own parcel order.
     */
    protected WorkBean(Parcel in) {
        list = in.createTypedArrayList(UserGroupBean.CREATOR);
        // Gson.toJson(null) writes "null" and fromJson("null") returns null, so a missing share
        // comes back as null.
        share = new Gson().fromJson(in.readString(), ShareBean.class);
    }

    public static final Creator<WorkBean> CREATOR = new Creator<WorkBean>() {
        @Override
        public WorkBean createFromParcel(Parcel in) {
            return new WorkBean(in);
        }

        @Override
        public WorkBean[] newArray(int size) {
            return new WorkBean[size];
        }
    };

    public List<UserGroupBean> getList() {
        return list;
    }

    public void setList(List<UserGroupBean> list) {
        this.list = list;
    }

    public ShareBean getShare() {
        return share;
    }

    public void setShare(ShareBean share) {
        this.share = share;
    }

    public static WorkBean objectFromData(String json) {

        return new Gson().fromJson(json, WorkBean.class);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null list is written as a length of -1, and createTypedArrayList turns that back into
        // null rather than an empty list.
        dest.writeTypedList(list);
        dest.writeString(new Gson().toJson(share));
    }
}
