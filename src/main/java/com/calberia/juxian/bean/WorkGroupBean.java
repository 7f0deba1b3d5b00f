/*
 * Describes a group or member entry whose user list can nest further WorkGroupBeans, forming a
 * tree. Instances come from a JSON array through arrayWorkGroupBeanFromData, from the setters
 * after the no-argument constructor, or from a Parcel. The Parcel constructor and writeToParcel
 * recurse through the nested list using the same CREATOR, so the whole tree travels in one Parcel.
 * The class is also Serializable, so the same tree can be passed through Java serialization.
 */
package com.calberia.juxian.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class WorkGroupBean implements Parcelable, java.io.Serializable {

    private int id;
    private String title;
    private int identity;
    private String phone;
    private String photo;
    private int userid;
    private int number;
    /**
     * The checked flag is carried through the Parcel as a single byte.
     */
    private boolean checked;
    /**
     * Children have the same type as their parent, so each level reads and writes through this
     * same class's CREATOR.
     */
    private List<WorkGroupBean> user;

    /**
     * The TypeToken keeps ArrayList<WorkGroupBean> as the target type, so nested user arrays also
     * become WorkGroupBean lists; for example "[{\"id\":1,\"user\":[{\"id\":2}]}]" gives one bean
     * with one child whose id is 2.
     */
    public static List<WorkGroupBean> arrayWorkGroupBeanFromData(String json) {

        Type listType = new TypeToken<ArrayList<WorkGroupBean>>() {
        }.getType();

        return new Gson().fromJson(json, listType);
    }


    /**
     * Must read in the same order as writeToParcel: identity, number, phone, photo, title, userid,
     * id, checked, user.
     * Changing one side without the other shifts every later read.
     */
    public WorkGroupBean(Parcel in) {
        identity = in.readInt();
        number = in.readInt();
        phone = in.readString();
        photo = in.readString();
        title = in.readString();
        userid = in.readInt();
        id = in.readInt();
        checked = in.readByte() != 0;
        // createTypedArrayList calls this constructor again for each child, so nesting depth
        // follows the data; a list written as null comes back null.
        user = in.createTypedArrayList(CREATOR);
    }

    /**
     * Gson uses this no-argument constructor when it builds instances from JSON, and code can also
     * use it with the setters.
     */
    public WorkGroupBean() {
    }

    /**
     * Android finds this static CREATOR by name; the constructor also uses it to rebuild the
     * nested user list.
     */
    public static final Creator<WorkGroupBean> CREATOR = new Creator<WorkGroupBean>() {
        @Override
        public WorkGroupBean createFromParcel(Parcel source) {
            return new WorkGroupBean(source);
        }

        @Override
        public WorkGroupBean[] newArray(int size) {
            return new WorkGroupBean[size];
        }
    };

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setIdentity(int identity) {
        this.identity = identity;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUserid(int userid) {
        this.userid = userid;
    }

    public int getIdentity() {
        return identity;
    }

    public int getNumber() {
        return number;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhoto() {
        return photo;
    }

    public String getTitle() {
        return title;
    }

    public int getUserid() {
        return userid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<WorkGroupBean> getUser() {
        return user;
    }

    public void setUser(List<WorkGroupBean> user) {
        this.user = user;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(identity);
        dest.writeInt(number);
        dest.writeString(phone);
        dest.writeString(photo);
        dest.writeString(title);
        dest.writeInt(userid);
        dest.writeInt(id);
        // true becomes 1 and false becomes 0; the read side treats any non-zero byte as true.
        dest.writeByte((byte) (checked ? 1 : 0));
        // writeTypedList calls writeToParcel on each child in turn, so the whole subtree is
        // written after this node's own fields.
        dest.writeTypedList(user);
    }
}
