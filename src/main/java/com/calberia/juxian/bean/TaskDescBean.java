/*
 * Holds one task record, filled either by Gson from JSON text or rebuilt from a Parcel when it is
 * passed between Android components. The two static JSON helpers map JSON keys directly onto the
 * snake_case field names, so those names must match the incoming keys exactly. The Parcel
 * constructor and writeToParcel share one fixed order of ten values: id, name, publisher, status,
 * desc, createtime, publisher_avatar, executor, executor_avatar, end. Both sides have to change
 * together.
 */
package com.calberia.juxian.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TaskDescBean implements Parcelable {

    /**
     * id and status are ints, so Gson leaves them 0 when the JSON omits them, while the string
     * fields stay null.
     */
    private int id;
    private String name;
    private String publisher;
    private int status;
    private String desc;
    private String createtime;
    private String publisher_avatar;
    private String executor;
    private String executor_avatar;
    private String end;

    /**
     * Two reads are ints (id first, status fourth) and the rest are strings, so moving or
     * inserting a field on only one side makes every later read pick up the wrong value.
     */
    protected TaskDescBean(Parcel in) {
        id = in.readInt();
        name = in.readString();
        publisher = in.readString();
        status = in.readInt();
        desc = in.readString();
        createtime = in.readString();
        publisher_avatar = in.readString();
        executor = in.readString();
        executor_avatar = in.readString();
        end = in.readString();
    }

    /**
     * Android finds this static CREATOR field by name to rebuild instances; newArray only
     * allocates an array whose slots are all null.
     */
    public static final Creator<TaskDescBean> CREATOR = new Creator<TaskDescBean>() {
        @Override
        public TaskDescBean createFromParcel(Parcel in) {
            return new TaskDescBean(in);
        }

        @Override
        public TaskDescBean[] newArray(int size) {
            return new TaskDescBean[size];
        }
    };

    /**
     * There is no no-argument constructor, so Gson allocates the instance without running one and
     * fills fields by name; a null input returns null.
     */
    public static TaskDescBean objectFromData(String json) {

        return new Gson().fromJson(json, TaskDescBean.class);
    }

    /**
     * The anonymous TypeToken subclass captures ArrayList<TaskDescBean> as a generic Type so that
     * Gson builds TaskDescBean elements rather than maps; for example "[{\"id\":3}]" gives a
     * one-element list whose id is 3.
     */
    public static List<TaskDescBean> arrayTaskFromData(String json) {

        Type listType = new TypeToken<ArrayList<TaskDescBean>>() {
        }.getType();

        return new Gson().fromJson(json, listType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write here is paired by position with a read in the Parcel constructor.
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(publisher);
        dest.writeInt(status);
        dest.writeString(desc);
        dest.writeString(createtime);
        dest.writeString(publisher_avatar);
        dest.writeString(executor);
        dest.writeString(executor_avatar);
        dest.writeString(end);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getPublisher_avatar() {
        return publisher_avatar;
    }

    public void setPublisher_avatar(String publisher_avatar) {
        this.publisher_avatar = publisher_avatar;
    }

    public String getExecutor() {
        return executor;
    }

    public void setExecutor(String executor) {
        this.executor = executor;
    }

    public String getExecutor_avatar() {
        return executor_avatar;
    }

    public void setExecutor_avatar(String executor_avatar) {
        this.executor_avatar = executor_avatar;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }
}
