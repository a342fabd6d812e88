/*
 * Reply wrapper that adds the object under the "data" key to the fields of BaseTO and carries both
 * through a Parcel.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AdLotteryDataTO extends BaseTO {
    public static final Parcelable.Creator<AdLotteryDataTO> CREATOR = new Parcelable.Creator<AdLotteryDataTO>() {
        @Override
        public AdLotteryDataTO createFromParcel(Parcel source) {
            return new AdLotteryDataTO(source);
        }

        @Override
        public AdLotteryDataTO[] newArray(int size) {
            return new AdLotteryDataTO[size];
        }
    };

    @SerializedName("data")
    AdLotteryTO adLotteryTO;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base fields are written first, and the Parcel constructor also reads them first; the
        // two must keep this order.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(this.adLotteryTO, flags);
    }

    public AdLotteryDataTO() {
    }

    protected AdLotteryDataTO(Parcel in) {
        super(in);
        // Read with AdLotteryTO's class loader; a null written by writeParcelable reads back as
        // null.
        this.adLotteryTO = in.readParcelable(AdLotteryTO.class.getClassLoader());
    }

    public AdLotteryTO getAdLotteryTO() {
        return adLotteryTO;
    }

    public void setAdLotteryTO(AdLotteryTO adLotteryTO) {
        this.adLotteryTO = adLotteryTO;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
