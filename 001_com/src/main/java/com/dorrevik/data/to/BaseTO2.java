/*
 * Plays the same role as BaseTO for replies keyed code / msg. Gson fills the two fields, IRespData
 * exposes them as a generic code and description, and the parcel holds code, then msg, before any
 * subclass data.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorrevik.data.request.IRespData;
import com.google.gson.annotations.SerializedName;

/**
 * Envelope of the newer replies (lottery, server pay check): code and msg. Subclasses write their
 * payload after super.writeToParcel and read it after super(in).
 */
public class BaseTO2 implements Parcelable, IRespData {

    @SerializedName("code")
    private int code;

    @SerializedName("msg")
    private String msg;

    public BaseTO2() {
    }

    protected BaseTO2(Parcel in) {
        this.code = in.readInt();
        this.msg = in.readString();
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    /**
     * Widens the int code to long to fit IRespData; a missing code key reads as 0.
     */
    @Override
    public long getRespCode() {
        return code;
    }

    @Override
    public String getRespDesc() {
        return msg;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.code);
        dest.writeString(this.msg);
    }

    @Override
    public String toString() {
        return "BaseTO2{code=" + code + ", msg='" + msg + "'}";
    }

    /**
     * Rebuilds a plain BaseTO2 only; it does not read subclass fields written after code and msg.
     */
    public static final Parcelable.Creator<BaseTO2> CREATOR = new Parcelable.Creator<BaseTO2>() {
        @Override
        public BaseTO2 createFromParcel(Parcel source) {
            return new BaseTO2(source);
        }

        @Override
        public BaseTO2[] newArray(int size) {
            return new BaseTO2[size];
        }
    };
}
