/*
 * Wraps the list of third-party bindings that Gson reads from the "third_bind_info" key, and makes
 * it Parcelable through CREATOR. The list is written with writeTypedList and read back with
 * createTypedArrayList using ThirdBindInfoTo.CREATOR, so both sides must keep the same element
 * type. A null list is written as a marker and comes back as null.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ThirdBindInfoListTo extends BaseTO {

    public static final Parcelable.Creator<ThirdBindInfoListTo> CREATOR = new Parcelable.Creator<ThirdBindInfoListTo>() {
        public ThirdBindInfoListTo createFromParcel(Parcel in) {
            return new ThirdBindInfoListTo(in);
        }

        public ThirdBindInfoListTo[] newArray(int size) {
            return new ThirdBindInfoListTo[size];
        }
    };
    @SerializedName("third_bind_info")
    private List<ThirdBindInfoTo> thirdBindInfoList;

    public List<ThirdBindInfoTo> getThirdBindInfoList() {
        return thirdBindInfoList;
    }

    public void setThirdBindInfoList(List<ThirdBindInfoTo> thirdBindInfoList) {
        this.thirdBindInfoList = thirdBindInfoList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.thirdBindInfoList);
    }

    protected ThirdBindInfoListTo(Parcel in) {
        this.thirdBindInfoList = in.createTypedArrayList(ThirdBindInfoTo.CREATOR);
    }
}
