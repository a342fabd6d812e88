/*
 * Holds a response that Gson fills from JSON keys, and lets Android components pass it on as a
 * Parcelable. All seven fields are strings, written to and read from a Parcel in one fixed order.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class CheckReadMessageTO implements Parcelable {
    @SerializedName("code")
    private String code;
    @SerializedName("desc")
    private String desc;
    @SerializedName("errorDesc")
    private String errorDesc;
    @SerializedName("msg_code")  //      消息码
    private String msgCode;
    @SerializedName("msg_desc")
    private String msgDesc;
    /**
     * The JSON key "res" fills the field named result.
     */
    @SerializedName("res")
    private String result;
    @SerializedName("time")
    private String time;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order must match the read order in the Parcel constructor; changing either
        // side alone shifts values into the wrong fields.
        dest.writeString(this.code);
        dest.writeString(this.desc);
        dest.writeString(this.errorDesc);
        dest.writeString(this.msgCode);
        dest.writeString(this.msgDesc);
        dest.writeString(this.result);
        dest.writeString(this.time);
    }

    public CheckReadMessageTO() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them; a null field comes back as null.
     */
    protected CheckReadMessageTO(Parcel in) {
        this.code = in.readString();
        this.desc = in.readString();
        this.errorDesc = in.readString();
        this.msgCode = in.readString();
        this.msgDesc = in.readString();
        this.result = in.readString();
        this.time = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild instances from a Parcel; newArray returns an array of nulls.
     */
    public static final Parcelable.Creator<CheckReadMessageTO> CREATOR = new Parcelable.Creator<CheckReadMessageTO>() {
        @Override
        public CheckReadMessageTO createFromParcel(Parcel source) {
            return new CheckReadMessageTO(source);
        }

        @Override
        public CheckReadMessageTO[] newArray(int size) {
            return new CheckReadMessageTO[size];
        }
    };
    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public String toString() {
        // For msgCode, msgDesc and result, the labels are the JSON key names, not the field names.
        return "CheckReadMessageTO{" +
                "code='" + code + '\'' +
                ", desc='" + desc + '\'' +
                ", errorDesc='" + errorDesc + '\'' +
                ", msg_code='" + msgCode + '\'' +
                ", msg_desc='" + msgDesc + '\'' +
                ", res='" + result + '\'' +
                ", time='" + time + '\'' +
                '}';
    }

}
