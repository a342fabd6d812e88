/*
 * Describes one floating menu entry as parsed by Gson: an action code, normal and pressed image
 * strings, a url, short and long titles, a support string, a trigger point and an id. Getters and
 * setters give access to each value, and toString formats them as text. writeToParcel and the
 * Parcel constructor carry the entry between Android components in one fixed field order, which
 * both must share.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class FloatMenuItemTO implements Parcelable {

    /**
     * Action code from the "action" key; it is stored as given, with no range check here.
     */
    @SerializedName("action")
    private int action;
    /**
     * The JSON key "pic" maps to picNormal, so the Java name differs from the key it is parsed
     * from; "pic_press" likewise fills picPressed.
     */
    @SerializedName("pic")
    private String picNormal;
    @SerializedName("pic_press")
    private String picPressed;
    @SerializedName("url")
    private String url;
    @SerializedName("title")
    private String title;
    @SerializedName("support")
    private String support;
    @SerializedName("trigger_point")
    private int triggerPoint;
    @SerializedName("long_title")
    private String longTitle;
    @SerializedName("id")
    private int id;

    public FloatMenuItemTO() {
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getPicNormal() {
        return picNormal;
    }

    public void setPicNormal(String picNormal) {
        this.picNormal = picNormal;
    }

    public String getPicPressed() {
        return picPressed;
    }

    public void setPicPressed(String picPressed) {
        this.picPressed = picPressed;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSupport() {
        return support;
    }

    public void setSupport(String support) {
        this.support = support;
    }

    public int getTriggerPoint() {
        return triggerPoint;
    }

    public void setTriggerPoint(int triggerPoint) {
        this.triggerPoint = triggerPoint;
    }

    public String getLongTitle() {
        return longTitle;
    }

    public void setLongTitle(String longTitle) {
        this.longTitle = longTitle;
    }

    /**
     * Builds a single line that lists most fields with strings quoted, for example
     * FloatMenuItemTO{action=1, picNormal='a.png', ...}; a null string prints as 'null'.
     */
    @Override
    public String toString() {
        return "FloatMenuItemTO{" +
                "action=" + action +
                ", picNormal='" + picNormal + '\'' +
                ", picPressed='" + picPressed + '\'' +
                ", url='" + url + '\'' +
                ", title='" + title + '\'' +
                ", support='" + support + '\'' +
                ", triggerPoint=" + triggerPoint +
                ", id=" + id +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in this order: action, picNormal, picPressed, url, title, support, triggerPoint,
        // longTitle, id. The Parcel constructor must read in the same order because a Parcel
        // stores values without names.
        dest.writeInt(this.action);
        dest.writeString(this.picNormal);
        dest.writeString(this.picPressed);
        dest.writeString(this.url);
        dest.writeString(this.title);
        dest.writeString(this.support);
        dest.writeInt(this.triggerPoint);
        dest.writeString(this.longTitle);
        dest.writeInt(this.id);
    }

    protected FloatMenuItemTO(Parcel in) {
        // Mirrors writeToParcel step for step; a field read out of turn would receive its
        // neighbour's value.
        this.action = in.readInt();
        this.picNormal = in.readString();
        this.picPressed = in.readString();
        this.url = in.readString();
        this.title = in.readString();
        this.support = in.readString();
        this.triggerPoint = in.readInt();
        this.longTitle = in.readString();
        this.id = in.readInt();
    }

    /**
     * Lets Android recreate entries from a Parcel; newArray returns an array of nulls for the
     * caller to fill.
     */
    public static final Parcelable.Creator<FloatMenuItemTO> CREATOR = new Parcelable.Creator<FloatMenuItemTO>() {
        @Override
        public FloatMenuItemTO createFromParcel(Parcel source) {
            return new FloatMenuItemTO(source);
        }

        @Override
        public FloatMenuItemTO[] newArray(int size) {
            return new FloatMenuItemTO[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
