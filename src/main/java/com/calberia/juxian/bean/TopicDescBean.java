/*
 * Holds one topic record that comes from JSON through objectFromData or arrayTopicFromData, or
 * travels between components as a Parcel. Only jurisdiction, is_publisher and column_id are ints;
 * every other field, including id and status, is a String. Gson fills fields by their exact
 * snake_case names, and the Parcel constructor and writeToParcel must keep the same order of
 * values.
 */
package com.calberia.juxian.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TopicDescBean implements Parcelable {

    /**
     * The int fields default to 0 when their keys are absent; a JSON string holding a number such
     * as "5" is still accepted, but non-numeric text makes Gson throw JsonSyntaxException.
     */
    private int jurisdiction;
    private int is_publisher;
    /**
     * Because id is a String, a JSON number such as 12 is read as the text "12", so callers must
     * compare it as a string.
     */
    private String id;
    private String publisher;
    private String publish_date;
    private String name;
    private String summary;
    private String bespeak;
    /**
     * status is text here, so comparisons against status values are string comparisons rather than
     * int ones.
     */
    private String status;
    private String column;
    private String reviewer;
    private String review_date;
    private String finisher;
    private String finish_date;
    private String publish_time;
    private int column_id;
    /**
     * users and users_list keep whatever string the JSON holds; if the JSON puts an array or
     * object under either key, Gson throws, because it expects a string.
     */
    private String users;
    private String users_list;

    /**
     * The read order must mirror writeToParcel exactly. column_id is read before publish_time, the
     * reverse of their declaration order, because that is the order in which they are written;
     * users and users_list come last.
     */
    protected TopicDescBean(Parcel in) {
        jurisdiction = in.readInt();
        is_publisher = in.readInt();
        id = in.readString();
        publisher = in.readString();
        publish_date = in.readString();
        name = in.readString();
        summary = in.readString();
        bespeak = in.readString();
        status = in.readString();
        column = in.readString();
        reviewer = in.readString();
        review_date = in.readString();
        finisher = in.readString();
        finish_date = in.readString();
        // column_id is the only int after is_publisher, read between the finish_date and
        // publish_time strings.
        column_id = in.readInt();
        publish_time = in.readString();
        users = in.readString();
        users_list = in.readString();

    }




    /**
     * Android looks up this static CREATOR by name when it unparcels a TopicDescBean; newArray
     * returns an array of nulls.
     */
    public static final Creator<TopicDescBean> CREATOR = new Creator<TopicDescBean>() {
        @Override
        public TopicDescBean createFromParcel(Parcel in) {
            return new TopicDescBean(in);
        }

        @Override
        public TopicDescBean[] newArray(int size) {
            return new TopicDescBean[size];
        }
    };

    public int getJurisdiction() {
        return jurisdiction;
    }

    public void setJurisdiction(int jurisdiction) {
        this.jurisdiction = jurisdiction;
    }



    /**
     * is_publisher is stored as an int rather than a boolean, so a JSON true or false under this
     * key cannot be read into it and Gson throws.
     */
    public int getIs_publisher() {
        return is_publisher;
    }

    public void setIs_publisher(int is_publisher) {
        this.is_publisher = is_publisher;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getPublish_date() {
        return publish_date;
    }

    public void setPublish_date(String publish_date) {
        this.publish_date = publish_date;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getBespeak() {
        return bespeak;
    }

    public void setBespeak(String bespeak) {
        this.bespeak = bespeak;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getColumn() {
        return column;
    }

    public void setColumn(String column) {
        this.column = column;
    }

    public String getReviewer() {
        return reviewer;
    }

    public void setReviewer(String reviewer) {
        this.reviewer = reviewer;
    }

    public String getReview_date() {
        return review_date;
    }

    public void setReview_date(String review_date) {
        this.review_date = review_date;
    }

    public String getFinisher() {
        return finisher;
    }

    public void setFinisher(String finisher) {
        this.finisher = finisher;
    }

    public String getFinish_date() {
        return finish_date;
    }

    public void setFinish_date(String finish_date) {
        this.finish_date = finish_date;
    }

    public String getPublish_time() {
        return publish_time;
    }

    public void setPublish_time(String publish_time) {
        this.publish_time = publish_time;
    }

    /**
     * Parcel order puts column_id just before publish_time, so a type change here must also change
     * both the writeInt and the readInt.
     */
    public int getColumn_id() {
        return column_id;
    }

    public void setColumn_id(int column_id) {
        this.column_id = column_id;
    }



    public String getUsers() {
        return users;
    }

    public void setUsers(String users) {
        this.users = users;
    }

    public String getUsers_list() {
        return users_list;
    }

    public void setUsers_list(String users_list) {
        this.users_list = users_list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This write order is the contract with the Parcel constructor. jurisdiction and is_publisher
     * come first as ints, column_id is written as an int just before publish_time, and users and
     * users_list follow it. Changing a
     * type or position here without changing the matching read shifts every value after it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(jurisdiction);
        dest.writeInt(is_publisher);
        dest.writeString(id);
        dest.writeString(publisher);
        dest.writeString(publish_date);
        dest.writeString(name);
        dest.writeString(summary);
        dest.writeString(bespeak);
        dest.writeString(status);
        dest.writeString(column);
        dest.writeString(reviewer);
        dest.writeString(review_date);
        dest.writeString(finisher);
        dest.writeString(finish_date);
        // If this writeInt became a writeString, the matching readInt would read the wrong bytes
        // and every later string would be misaligned.
        dest.writeInt(column_id);
        dest.writeString(publish_time);
        dest.writeString(users);
        dest.writeString(users_list);

    }


    /**
     * Gson allocates the instance without a constructor call, because the class has only the
     * Parcel constructor, and sets fields by key name; a null input returns null.
     */
    public static TopicDescBean objectFromData(String json) {

        return new Gson().fromJson(json, TopicDescBean.class);
    }

    /**
     * The TypeToken subclass keeps the ArrayList<TopicDescBean> element type at runtime; for
     * example "[{\"id\":\"7\"},{\"id\":\"8\"}]" gives two beans with ids "7" and "8".
     */
    public static List<TopicDescBean> arrayTopicFromData(String json) {

        Type listType = new TypeToken<ArrayList<TopicDescBean>>() {
        }.getType();

        return new Gson().fromJson(json, listType);
    }


}
