/*
 * Holds one system message entry that Gson fills from the JSON keys objId, isRead and
 * systemMessage, and lets it travel between Android components as a Parcelable. writeToParcel and
 * the Parcel constructor handle the id, the integer read flag and the nested MessageTO in one
 * fixed order, so the two must always be changed together. isRead turns the integer flag into a
 * boolean.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 系统消息基本信息
 */
public class SystemMessageTO implements Parcelable {

    /**
     * 消息ID
     */
    @SerializedName("objId")
    private String id;

    /**
     * 已读状态
     */
    @SerializedName("isRead")
    private int read;

    /**
     * 消息内容
     */
    @SerializedName("systemMessage")
    private MessageTO message;

    public SystemMessageTO() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; any mismatch would misalign
     * every later read. The MessageTO class loader lets the nested parcelable be rebuilt.
     */
    protected SystemMessageTO(Parcel in) {
        id = in.readString();
        read = in.readInt();
        message = in.readParcelable(MessageTO.class.getClassLoader());
    }

    /**
     * Only the value 1 counts as read, so 0, 2 or any other number gives false.
     */
    public boolean isRead() {
        return read == 1;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getRead() {
        return read;
    }

    public void setRead(int read) {
        this.read = read;
    }

    public MessageTO getMessage() {
        return message;
    }

    public void setMessage(MessageTO message) {
        this.message = message;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(read);
        dest.writeParcelable(message, 0);
    }

    @Override
    public String toString() {
        return "SystemMessageTO{" +
                "id='" + id + '\'' +
                ", read=" + read +
                ", message=" + message +
                '}';
    }

    /**
     * Android calls this to rebuild instances through the protected Parcel constructor and to size
     * typed arrays.
     */
    public static final Creator<SystemMessageTO> CREATOR = new Creator<SystemMessageTO>() {
        @Override
        public SystemMessageTO createFromParcel(Parcel source) {
            return new SystemMessageTO(source);
        }

        @Override
        public SystemMessageTO[] newArray(int size) {
            return new SystemMessageTO[size];
        }
    };
}
