/*
 * Describes one third-party login option as received in JSON (type, support flag, title, normal
 * and pressed picture, url) and carries it across Android Parcels. writeToParcel and the Parcel
 * constructor handle the six fields in one fixed order, two ints followed by four strings, and
 * must stay in step. isSupported reads the integer support flag as a boolean.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 第三方登录对象
 */
public class ThirdLoginTO implements Parcelable {

    @SerializedName("type")
    private int type;

    @SerializedName("support")
    private int support;

    @SerializedName("title")
    private String title;

    @SerializedName("pic")
    private String picNormal;

    @SerializedName("pic_press")
    private String picPressed;

    @SerializedName("url")
    private String url;

    /**
     * True only when support is exactly 1; a 0, any other number, or a missing JSON key (leaving
     * the int at 0) gives false.
     */
    public boolean isSupported() {
        return support == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order of type, support, title, picNormal, picPressed and url must match the reads
        // in the Parcel constructor, so a new field has to go at the same position in both.
        dest.writeInt(type);
        dest.writeInt(support);
        dest.writeString(title);
        dest.writeString(picNormal);
        dest.writeString(picPressed);
        dest.writeString(url);
    }

    public ThirdLoginTO() {
    }

    /**
     * Reads fields back in the order they were written; swapping two string reads would silently
     * swap values, for example the normal and pressed picture.
     */
    protected ThirdLoginTO(Parcel in) {
        this.type = in.readInt();
        this.support = in.readInt();
        this.title = in.readString();
        this.picNormal = in.readString();
        this.picPressed = in.readString();
        this.url = in.readString();
    }

    /**
     * Android uses this to build instances from a Parcel through the protected constructor and to
     * create typed arrays.
     */
    public static final Parcelable.Creator<ThirdLoginTO> CREATOR = new Parcelable.Creator<ThirdLoginTO>() {
        public ThirdLoginTO createFromParcel(Parcel source) {
            return new ThirdLoginTO(source);
        }

        public ThirdLoginTO[] newArray(int size) {
            return new ThirdLoginTO[size];
        }
    };

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSupport() {
        return support;
    }

    public void setSupport(int support) {
        this.support = support;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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
}
