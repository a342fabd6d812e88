/*
 * Holds the closed-beta gate that Gson parses from a login reply and that is passed between
 * components as a Parcel. Each field maps to one JSON key by SerializedName, and absent keys leave
 * the strings null and openServiceTime 0. The Parcel constructor mirrors writeToParcel field by
 * field, four strings and then one long, so the two must change together.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Closed-beta gate sent with a login reply (close_test): url takes the activation code,
 * detail_url explains the test, msg is shown above the input, advPicUrl is an optional banner and
 * openServiceTime (ms) the opening time of the game server.
 */
public class CloseTestTO implements Parcelable {

    @SerializedName("url")
    private String url;
    /**
     * Keeps the JSON name detail_url as its field name, hence the accessors getDetail_url and
     * setDetail_url.
     */
    @SerializedName("detail_url")
    private String detail_url;
    @SerializedName("msg")
    private String msg;
    @SerializedName("adv_pic_url")
    private String advPicUrl;
    /**
     * In milliseconds, per the class note; stays 0 when the reply omits the key.
     */
    @SerializedName("open_service_time")
    private long openServiceTime;

    public CloseTestTO() {
    }

    /**
     * Reads url, detail_url, msg and advPicUrl, then the long; a null string written by
     * writeToParcel comes back as null.
     */
    protected CloseTestTO(Parcel in) {
        this.url = in.readString();
        this.detail_url = in.readString();
        this.msg = in.readString();
        this.advPicUrl = in.readString();
        this.openServiceTime = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.url);
        dest.writeString(this.detail_url);
        dest.writeString(this.msg);
        dest.writeString(this.advPicUrl);
        dest.writeLong(this.openServiceTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets the Parcel framework rebuild single instances and arrays.
     */
    public static final Parcelable.Creator<CloseTestTO> CREATOR = new Parcelable.Creator<CloseTestTO>() {
        @Override
        public CloseTestTO createFromParcel(Parcel source) {
            return new CloseTestTO(source);
        }

        @Override
        public CloseTestTO[] newArray(int size) {
            return new CloseTestTO[size];
        }
    };

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDetail_url() {
        return detail_url;
    }

    public void setDetail_url(String detail_url) {
        this.detail_url = detail_url;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getAdvPicUrl() {
        return advPicUrl;
    }

    public void setAdvPicUrl(String advPicUrl) {
        this.advPicUrl = advPicUrl;
    }

    public long getOpenServiceTime() {
        return openServiceTime;
    }

    public void setOpenServiceTime(long openServiceTime) {
        this.openServiceTime = openServiceTime;
    }
}
