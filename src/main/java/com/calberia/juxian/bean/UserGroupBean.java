/*
 * A work group made of an id, a title and WorkGroupBean members, passed between screens as a
 * Parcelable. The members travel as a typed list through WorkGroupBean.CREATOR.
 */
package com.calberia.juxian.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 工作组: its title and its members.
 */
public class UserGroupBean implements Parcelable {
    private int id;
    private String title;
    private List<WorkGroupBean> user;

    /**
     * Reads id, title, then members, the same order writeToParcel writes them; that order is the
     * only link between the two sides.
     */
    protected UserGroupBean(Parcel in) {
        id = in.readInt();
        title = in.readString();
        user = in.createTypedArrayList(WorkGroupBean.CREATOR);
    }

    public static final Creator<UserGroupBean> CREATOR = new Creator<UserGroupBean>() {
        @Override
        public UserGroupBean createFromParcel(Parcel in) {
            return new UserGroupBean(in);
        }

        @Override
        public UserGroupBean[] newArray(int size) {
            return new UserGroupBean[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<WorkGroupBean> getUser() {
        return user;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(title);
        // writeTypedList writes each member through its own writeToParcel, which
        // createTypedArrayList reverses.
        dest.writeTypedList(user);
    }
}
