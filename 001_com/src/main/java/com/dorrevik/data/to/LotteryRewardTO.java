/*
 * Wraps a LotteryRewardInfoTO under the JSON key data, on top of whatever BaseTO2 carries.
 * Parcelling writes the BaseTO2 part first and the nested object after it, and the protected
 * constructor reads back in that same order.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 打开充值页面TO
 */
public class LotteryRewardTO extends BaseTO2 implements Parcelable {
    @SerializedName("data")
    LotteryRewardInfoTO data;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Stores the class name and fields of data, or a null marker when data is unset.
        dest.writeParcelable(data, flags);
    }

    public LotteryRewardTO() {
        super();
    }

    protected LotteryRewardTO(Parcel in) {
        super(in);
        // Runs after super(in) has consumed the BaseTO2 part; a null written above comes back as
        // null.
        data = in.readParcelable(LotteryRewardInfoTO.class.getClassLoader());
    }

    public static final Creator<LotteryRewardTO> CREATOR = new Creator<LotteryRewardTO>() {
        @Override
        public LotteryRewardTO createFromParcel(Parcel in) {
            return new LotteryRewardTO(in);
        }

        @Override
        public LotteryRewardTO[] newArray(int size) {
            return new LotteryRewardTO[size];
        }
    };

    public LotteryRewardInfoTO getData() {
        return data;
    }

    public void setData(LotteryRewardInfoTO data) {
        this.data = data;
    }
}
