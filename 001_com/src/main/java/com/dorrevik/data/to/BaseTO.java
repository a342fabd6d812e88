package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Common envelope of the SDK API replies: msg_code (2000 = success) and msg_desc. Subclasses add
 * their payload, write it after super.writeToParcel and read it after super(in).
 */
public class BaseTO implements Parcelable {

    @SerializedName("msg_code")
    private long msgCode;

    @SerializedName("msg_desc")
    private String msgDesc;

    public BaseTO() {
    }

    protected BaseTO(Parcel in) {
        this.msgCode = in.readLong();
        this.msgDesc = in.readString();
    }

    public long getMsgCode() {
        return msgCode;
    }

    public void setMsgCode(long msgCode) {
        this.msgCode = msgCode;
    }

    public String getMsgDesc() {
        return msgDesc;
    }

    public void setMsgDesc(String msgDesc) {
        this.msgDesc = msgDesc;
    }

    /** msg_desc, under the name some callers read it by. */
    public String getMsg() {
        return msgDesc;
    }

    /** msg_desc, under the name some callers read it by. */
    public String getMessage() {
        return msgDesc;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.msgCode);
        dest.writeString(this.msgDesc);
    }

    @Override
    public String toString() {
        return "BaseTO{msg_code=" + msgCode + ", msg_desc='" + msgDesc + "'}";
    }

    public static final Parcelable.Creator<BaseTO> CREATOR = new Parcelable.Creator<BaseTO>() {
        @Override
        public BaseTO createFromParcel(Parcel source) {
            return new BaseTO(source);
        }

        @Override
        public BaseTO[] newArray(int size) {
            return new BaseTO[size];
        }
    };
}
