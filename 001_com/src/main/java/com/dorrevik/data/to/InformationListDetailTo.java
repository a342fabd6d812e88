/*
 * Wraps one URL string taken from the news_detail_url JSON key and moves it through a Parcel as a
 * single string.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class InformationListDetailTo extends BaseTO {

    
    @SerializedName("news_detail_url")
    private String detailUrl;


    
    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only detailUrl, and the Parcel constructor below reads back just that one string.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.detailUrl);
    }

    /**
     * This private constructor is the only one declared, so code outside the class gets instances
     * from a Parcel through CREATOR.
     */
    private InformationListDetailTo(Parcel in) {
        this.detailUrl = in.readString();
    }

    public static final Parcelable.Creator<InformationListDetailTo> CREATOR = new Parcelable.Creator<InformationListDetailTo>() {
        @Override
        public InformationListDetailTo createFromParcel(Parcel source) {
            return new InformationListDetailTo(source);
        }

        @Override
        public InformationListDetailTo[] newArray(int size) {
            return new InformationListDetailTo[size];
        }
    };

}
