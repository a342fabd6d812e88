/*
 * Extends WelFareModelTO with four String fields taken from the JSON keys des, bg_url, bg_img and
 * subTitle, and parcels them after whatever the parent class writes. The Parcel constructor and
 * writeToParcel both call the parent first and then handle the four strings in the same order, so
 * the stream lines up.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class WelFareVipModelTO extends WelFareModelTO {

    /**
     * The four strings have no checks. A missing key leaves null, which writeString and readString
     * carry through a parcel unchanged.
     */
    @SerializedName("des")
    String des;
    @SerializedName("bg_url")
    String bg_url;
    @SerializedName("bg_img")
    String bg_img;
    @SerializedName("subTitle")
    String subTitle;

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getBg_url() {
        return bg_url;
    }

    public void setBg_url(String bg_url) {
        this.bg_url = bg_url;
    }

    public String getBg_img() {
        return bg_img;
    }

    public void setBg_img(String bg_img) {
        this.bg_img = bg_img;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public static final Parcelable.Creator<WelFareVipModelTO> CREATOR = new Parcelable.Creator<WelFareVipModelTO>() {
        @Override
        public WelFareVipModelTO createFromParcel(Parcel source) {
            return new WelFareVipModelTO(source);
        }

        @Override
        public WelFareVipModelTO[] newArray(int size) {
            return new WelFareVipModelTO[size];
        }
    };

    public WelFareVipModelTO() {
    }

    /**
     * All four fields share one type, so a wrong order here would raise no error. It would instead
     * put, for example, the bg_url value into bg_img.
     */
    protected WelFareVipModelTO(Parcel source) {
        super(source);
        this.des = source.readString();
        this.bg_url = source.readString();
        this.bg_img = source.readString();
        this.subTitle = source.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.des);
        dest.writeString(this.bg_url);
        dest.writeString(this.bg_img);
        dest.writeString(this.subTitle);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
