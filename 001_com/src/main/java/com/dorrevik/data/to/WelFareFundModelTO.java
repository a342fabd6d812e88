/*
 * Adds three strings, redirct_url, bg_img and bg_url, to the WelFareModelTO state; Gson fills them
 * from the annotated keys and a Parcel carries them between components. There is no list, so the
 * parcel layout is the parent's data followed by the three strings in declaration order.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class WelFareFundModelTO extends WelFareModelTO implements Parcelable{

    @SerializedName("redirct_url")
    String redirct_url;
    @SerializedName("bg_img")
    String bg_img;
    @SerializedName("bg_url")
    String bg_url;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.redirct_url);
        dest.writeString(this.bg_img);
        // bg_url here is the same field as this.bg_url; it must stay the last write because the
        // constructor reads it last.
        dest.writeString(bg_url);
    }

    public WelFareFundModelTO() {
    }

    protected WelFareFundModelTO(Parcel in) {
        super(in);
        this.redirct_url = in.readString();
        this.bg_img = in.readString();
        bg_url = in.readString();
    }

    /**
     * Android requires this field by name to rebuild the object from a Parcel; newArray fills
     * nothing and returns nulls.
     */
    public static final Creator<WelFareFundModelTO> CREATOR = new Creator<WelFareFundModelTO>() {
        @Override
        public WelFareFundModelTO createFromParcel(Parcel source) {
            return new WelFareFundModelTO(source);
        }

        @Override
        public WelFareFundModelTO[] newArray(int size) {
            return new WelFareFundModelTO[size];
        }
    };

    public String getRedirct_url() {
        return redirct_url;
    }

    public void setRedirct_url(String redirct_url) {
        this.redirct_url = redirct_url;
    }

    public String getBg_img() {
        return bg_img;
    }

    public void setBg_img(String bg_img) {
        this.bg_img = bg_img;
    }

    public String getBg_url() {
        return bg_url;
    }

    public void setBg_url(String bg_url) {
        this.bg_url = bg_url;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
