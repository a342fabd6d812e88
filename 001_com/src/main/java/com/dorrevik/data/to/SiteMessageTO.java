/*
 * Wraps a site message reply: a code, description, error description and time as strings, a send
 * tag, and the payload in res as a SiteMessageDetailTO. Gson fills the fields by their keys. The
 * object is parcelled by writing code, desc, errorDesc, res, time and sendTag in that order, and
 * the Parcel constructor reads them back the same way.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SiteMessageTO extends BaseTO {

    @SerializedName("code")
    private String code;

    @SerializedName("desc")
    private String desc;

    @SerializedName("errorDesc")
    private String errorDesc;

    /**
     * res is parcelled as a nested Parcelable, so SiteMessageDetailTO must supply a CREATOR; a
     * null res is written and read back as null.
     */
    @SerializedName("res")
    private SiteMessageDetailTO res;

    @SerializedName("time")
    private String time;

    @SerializedName("sendTag")
    private int sendTag;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, code through sendTag, is the parcel layout the constructor below reads,
        // so both sides must change together.
        dest.writeString(this.code);
        dest.writeString(this.desc);
        dest.writeString(this.errorDesc);
        dest.writeParcelable(this.res, flags);
        dest.writeString(this.time);
        dest.writeInt(sendTag);
    }

    public SiteMessageTO() {
    }

    protected SiteMessageTO(Parcel in) {
        this.code = in.readString();
        this.desc = in.readString();
        this.errorDesc = in.readString();
        // Passing the nested type's class loader lets readParcelable resolve res from its stored
        // class name.
        this.res = in.readParcelable(SiteMessageDetailTO.class.getClassLoader());
        this.time = in.readString();
        this.sendTag = in.readInt();
    }

    public static final Parcelable.Creator<SiteMessageTO> CREATOR = new Parcelable.Creator<SiteMessageTO>() {
        @Override
        public SiteMessageTO createFromParcel(Parcel source) {
            return new SiteMessageTO(source);
        }

        @Override
        public SiteMessageTO[] newArray(int size) {
            return new SiteMessageTO[size];
        }
    };

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getErrorDesc() {
        return errorDesc;
    }

    public void setErrorDesc(String errorDesc) {
        this.errorDesc = errorDesc;
    }

    public SiteMessageDetailTO getRes() {
        return res;
    }

    public void setRes(SiteMessageDetailTO res) {
        this.res = res;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getSendTag() {
        return sendTag;
    }

    public void setSendTag(int sendTag) {
        this.sendTag = sendTag;
    }

    /**
     * res is printed through its own toString.
     */
    @Override
    public String toString() {
        return "SiteMessageTO{" +
                "code='" + code + '\'' +
                ", desc='" + desc + '\'' +
                ", errorDesc='" + errorDesc + '\'' +
                ", res=" + res +
                ", time='" + time + '\'' +
                ", sendTag=" + sendTag +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
