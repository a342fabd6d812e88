/*
 * Data record holding a lottery count and a nested ad record, filled by Gson from the "lotteryNum"
 * and "adv" keys and copied through a Parcel.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AdLotteryTO implements Parcelable {
    public static final Parcelable.Creator<AdLotteryTO> CREATOR = new Parcelable.Creator<AdLotteryTO>() {
        @Override
        public AdLotteryTO createFromParcel(Parcel source) {
            return new AdLotteryTO(source);
        }

        @Override
        public AdLotteryTO[] newArray(int size) {
            return new AdLotteryTO[size];
        }
    };
    @SerializedName("lotteryNum")
    int lotteryNum;

    @SerializedName("adv")
    AdLotteryInfoTO adv;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.lotteryNum);
        // The nested ad is written with its class name so readParcelable can rebuild it; a null
        // adv is written as null and reads back as null.
        dest.writeParcelable(this.adv, flags);
    }

    public AdLotteryTO() {
    }

    protected AdLotteryTO(Parcel in) {
        this.lotteryNum = in.readInt();
        // Read order mirrors writeToParcel: the int first, then the nested ad with
        // AdLotteryInfoTO's class loader.
        this.adv = in.readParcelable(AdLotteryInfoTO.class.getClassLoader());
    }

    public int getLotteryNum() {
        return lotteryNum;
    }

    public void setLotteryNum(int lotteryNum) {
        this.lotteryNum = lotteryNum;
    }

    public AdLotteryInfoTO getAdv() {
        return adv;
    }

    public void setAdv(AdLotteryInfoTO adv) {
        this.adv = adv;
    }
}
