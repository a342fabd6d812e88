/*
 * Pairs the redirct_url string with a list of WelFareCouponTO items, for Gson parsing and Parcel
 * transport, on top of the WelFareModelTO state that is written and read through super. The list
 * is stored with writeTypedList and rebuilt with WelFareCouponTO.CREATOR, so the order of the two
 * fields must match on both sides.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WelFareCouponModelTO extends WelFareModelTO implements Parcelable{

    @SerializedName("redirct_url")
    String redirct_url;

    @SerializedName("volume_list")
    List<WelFareCouponTO> volume_list;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.redirct_url);
        // When volume_list is null, the read side gets null back rather than an empty list.
        dest.writeTypedList(this.volume_list);
    }

    public WelFareCouponModelTO() {
    }

    /**
     * super(in) comes first because writeToParcel writes the parent's state before redirct_url.
     */
    protected WelFareCouponModelTO(Parcel in) {
        super(in);
        this.redirct_url = in.readString();
        this.volume_list = in.createTypedArrayList(WelFareCouponTO.CREATOR);
    }

    public static final Creator<WelFareCouponModelTO> CREATOR = new Creator<WelFareCouponModelTO>() {
        @Override
        public WelFareCouponModelTO createFromParcel(Parcel source) {
            return new WelFareCouponModelTO(source);
        }

        @Override
        public WelFareCouponModelTO[] newArray(int size) {
            return new WelFareCouponModelTO[size];
        }
    };

    public String getRedirct_url() {
        return redirct_url;
    }

    public void setRedirct_url(String redirct_url) {
        this.redirct_url = redirct_url;
    }

    public List<WelFareCouponTO> getVolume_list() {
        return volume_list;
    }

    public void setVolume_list(List<WelFareCouponTO> volume_list) {
        this.volume_list = volume_list;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
