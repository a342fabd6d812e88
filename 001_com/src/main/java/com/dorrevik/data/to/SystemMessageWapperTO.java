/*
 * Wraps the list of system messages that Gson fills from the JSON key datas, and parcels it as a
 * typed list whose elements are written and rebuilt by SystemMessageTO. hasMessages lets callers
 * test for content without checking for null themselves.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 系统消息集合
 */
public class SystemMessageWapperTO implements Parcelable {

    /**
     * 消息集合
     */
    @SerializedName("datas")
    private List<SystemMessageTO> messageList;

    public SystemMessageWapperTO() {
    }

    protected SystemMessageWapperTO(Parcel in) {
        // Pairs with writeTypedList in writeToParcel; each element is recreated by
        // SystemMessageTO.CREATOR, and a null list written comes back as null.
        messageList = in.createTypedArrayList(SystemMessageTO.CREATOR);
    }

    public List<SystemMessageTO> getMessageList() {
        return messageList;
    }

    public void setMessageList(List<SystemMessageTO> messageList) {
        this.messageList = messageList;
    }

    /**
     * 是否有消息
     *
     * @return true-有  false-无
     */
    public boolean hasMessages() {
        // Gives false both when the list is null, as when the JSON had no datas key, and when it
        // is an empty array; a list with one message gives true.
        return messageList != null && !messageList.isEmpty();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(messageList);
    }

    public static final Creator<SystemMessageWapperTO> CREATOR = new Creator<SystemMessageWapperTO>() {
        @Override
        public SystemMessageWapperTO createFromParcel(Parcel source) {
            return new SystemMessageWapperTO(source);
        }

        @Override
        public SystemMessageWapperTO[] newArray(int size) {
            return new SystemMessageWapperTO[size];
        }
    };
}
