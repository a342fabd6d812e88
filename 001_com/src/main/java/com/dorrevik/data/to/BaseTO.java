/*
 * Gives every reply a shared code and description, which callers read through IRespData's
 * getRespCode and getRespDesc whatever the concrete type. Gson fills the three envelope fields
 * from their JSON keys, so a missing msg_code leaves 0, not 2000. The parcel layout is msgCode,
 * msgDesc, vcodeUrl, and subclass data follows it.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorrevik.data.request.IRespData;
import com.google.gson.annotations.SerializedName;

/**
 * Common envelope of the SDK API replies: msg_code (2000 = success) and msg_desc, plus the image
 * captcha a login reply asks for (vcode_url, with msg_code 2001). Subclasses add
 * their payload, write it after super.writeToParcel and read it after super(in).
 */
public class BaseTO implements Parcelable, IRespData {

    @SerializedName("msg_code")
    private long msgCode;

    @SerializedName("msg_desc")
    private String msgDesc;

    @SerializedName("vcode_url")
    private String vcodeUrl;

    public BaseTO() {
    }

    protected BaseTO(Parcel in) {
        this.msgCode = in.readLong();
        this.msgDesc = in.readString();
        this.vcodeUrl = in.readString();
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

    public String getVcodeUrl() {
        return vcodeUrl;
    }

    public void setVcodeUrl(String vcodeUrl) {
        this.vcodeUrl = vcodeUrl;
    }

    /**
     * Exposes msgCode unchanged, so a success check through IRespData compares against 2000.
     */
    @Override
    public long getRespCode() {
        return msgCode;
    }

    @Override
    public String getRespDesc() {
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
        dest.writeString(this.vcodeUrl);
    }

    /**
     * vcodeUrl is left out of the text.
     */
    @Override
    public String toString() {
        return "BaseTO{msg_code=" + msgCode + ", msg_desc='" + msgDesc + "'}";
    }

    /**
     * Always builds a plain BaseTO: a parcel read through this CREATOR yields only the base
     * fields, whatever subclass wrote it.
     */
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
