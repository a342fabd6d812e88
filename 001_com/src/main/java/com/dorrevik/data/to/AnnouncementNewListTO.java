/*
 * Wraps a response in which status strings (code, desc, errorDesc, msg_code, msg_desc and time)
 * sit around a nested AnnouncementContent payload under the res key. Gson fills it from JSON, and
 * the parceling pair writes and reads the seven fields in one fixed order, with the payload
 * parceled as a nested object.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AnnouncementNewListTO implements Parcelable {
    @SerializedName("code")
    private String code;
    @SerializedName("desc")
    private String desc;
    @SerializedName("errorDesc")
    private String errorDesc;
    @SerializedName("msg_code")
    private String msg_code;
    @SerializedName("msg_desc")
    private String msg_desc;
    @SerializedName("res")
    private AnnouncementContent res;
    @SerializedName("time")
    private String time;

    /**
     * Used by Gson; any key absent from the JSON leaves its field null.
     */
    public AnnouncementNewListTO() {
    }

    public AnnouncementContent getRes() {
        return res;
    }

    public void setRes(AnnouncementContent res) {
        this.res = res;
    }

    public String getMsg_desc() {
        return msg_desc;
    }

    public void setMsg_desc(String msg_desc) {
        this.msg_desc = msg_desc;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getMsg_code() {
        return msg_code;
    }

    public void setMsg_code(String msg_code) {
        this.msg_code = msg_code;
    }

    public String getErrorDesc() {
        return errorDesc;
    }

    public void setErrorDesc(String errorDesc) {
        this.errorDesc = errorDesc;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public String toString() {
        // res is printed through its own toString, or as null when the payload is absent.
        return "AnnouncementNewListTO{" +
                "code='" + code + '\'' +
                ", desc='" + desc + '\'' +
                ", errorDesc='" + errorDesc + '\'' +
                ", msg_code='" + msg_code + '\'' +
                ", msg_desc='" + msg_desc + '\'' +
                ", res=" + res +
                ", time='" + time + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.code);
        dest.writeString(this.desc);
        dest.writeString(this.errorDesc);
        dest.writeString(this.msg_code);
        dest.writeString(this.msg_desc);
        // writeParcelable records the payload's class name before its contents, so a null res is
        // accepted here and comes back as null on reading.
        dest.writeParcelable(this.res, flags);
        dest.writeString(this.time);
    }

    protected AnnouncementNewListTO(Parcel in) {
        this.code = in.readString();
        this.desc = in.readString();
        this.errorDesc = in.readString();
        this.msg_code = in.readString();
        this.msg_desc = in.readString();
        // The class loader of AnnouncementContent is passed so the class name stored by
        // writeParcelable can be resolved; this read sits between msg_desc and time to match the
        // write order.
        this.res = in.readParcelable(AnnouncementContent.class.getClassLoader());
        this.time = in.readString();
    }

    /**
     * Required by the platform under this exact name to rebuild the object from a Parcel; without
     * it, reading the class from a Parcel fails.
     */
    public static final Creator<AnnouncementNewListTO> CREATOR = new Creator<AnnouncementNewListTO>() {
        public AnnouncementNewListTO createFromParcel(Parcel source) {
            return new AnnouncementNewListTO(source);
        }

        public AnnouncementNewListTO[] newArray(int size) {
            return new AnnouncementNewListTO[size];
        }
    };
}
