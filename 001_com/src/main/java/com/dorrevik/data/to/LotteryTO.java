/*
 * Response wrapper whose data key holds a LotteryInfoBaseTO, layered on BaseTO2 and also typed as
 * IRespData. super.writeToParcel and super(in) handle the BaseTO2 portion first, and the nested
 * data object follows. Both paths must keep this order, or the base fields and the nested object
 * would be read from each other's bytes.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorrevik.data.request.IRespData;
import com.google.gson.annotations.SerializedName;

/**
 * 游戏抽奖信息
 */
public class LotteryTO extends BaseTO2 implements Parcelable, IRespData {
    @SerializedName("data")
    LotteryInfoBaseTO data;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Writes data's class name before its fields, or a null marker if data is null.
        dest.writeParcelable(data, flags);
    }

    public LotteryTO() {
        super();
    }

    protected LotteryTO(Parcel in) {
        super(in);
        // The class loader resolves the stored class name; null data written above is returned as
        // null here.
        data = in.readParcelable(LotteryInfoBaseTO.class.getClassLoader());
    }

    public static final Creator<LotteryTO> CREATOR = new Creator<LotteryTO>() {
        @Override
        public LotteryTO createFromParcel(Parcel in) {
            return new LotteryTO(in);
        }

        @Override
        public LotteryTO[] newArray(int size) {
            return new LotteryTO[size];
        }
    };

    public LotteryInfoBaseTO getData() {
        return data;
    }

    public void setData(LotteryInfoBaseTO data) {
        this.data = data;
    }
}
