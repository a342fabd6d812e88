/*
 * Holds polling settings parsed by Gson: two integer frequencies, one for message reminders and
 * one for announcements, plus the address to poll. The values pass unchanged through getters,
 * setters and a Parcel round trip, in which the two ints are written before the string.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 消息中心
 */
public class FqcyTO implements Parcelable {

    /**
     * 消息提醒上传频率
     */
    @SerializedName("fqcy_msg")
    private int fqcyMsg;

    /**
     * 获取公告上传频率
     */
    @SerializedName("fqcy_ann")
    private int fqcyAnn;

    /**
     * 消息轮询地址
     */
    @SerializedName("fqcy_url")
    private String fqcyUrl;

    /**
     * Returns 0 when "fqcy_msg" was absent from the JSON, since Gson leaves missing primitives at
     * their default.
     */
    public int getFqcyMsg() {
        return fqcyMsg;
    }

    public void setFqcyMsg(int fqcyMsg) {
        this.fqcyMsg = fqcyMsg;
    }

    public int getFqcyAnn() {
        return fqcyAnn;
    }

    public void setFqcyAnn(int fqcyAnn) {
        this.fqcyAnn = fqcyAnn;
    }

    public String getFqcyUrl() {
        return fqcyUrl;
    }

    public void setFqcyUrl(String fqcyUrl) {
        this.fqcyUrl = fqcyUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The constructor below reads fqcyMsg, fqcyAnn and fqcyUrl in this same order; changing
        // only one side swaps the two frequencies or reads the string from the wrong position.
        dest.writeInt(this.fqcyMsg);
        dest.writeInt(this.fqcyAnn);
        dest.writeString(this.fqcyUrl);
    }

    public FqcyTO() {
    }

    protected FqcyTO(Parcel in) {
        this.fqcyMsg = in.readInt();
        this.fqcyAnn = in.readInt();
        this.fqcyUrl = in.readString();
    }

    public static final Parcelable.Creator<FqcyTO> CREATOR = new Parcelable.Creator<FqcyTO>() {
        @Override
        public FqcyTO createFromParcel(Parcel source) {
            return new FqcyTO(source);
        }

        @Override
        public FqcyTO[] newArray(int size) {
            return new FqcyTO[size];
        }
    };
}
