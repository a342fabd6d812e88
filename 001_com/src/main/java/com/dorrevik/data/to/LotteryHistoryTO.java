/*
 * Wraps the winning-history response: whatever BaseTO2 carries, plus a data object holding the
 * list of entries. Parcelling is layered, with the BaseTO2 part first and the nested
 * LotteryHistoryListTO after it, and the Parcel constructor reads back in that same order.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 我的中奖记录
 */
public class LotteryHistoryTO extends BaseTO2 implements Parcelable {
    @SerializedName("data")
    LotteryHistoryListTO data;

    public LotteryHistoryListTO getData() {
		return data;
	}

	public void setData(LotteryHistoryListTO data) {
		this.data = data;
	}

	public LotteryHistoryTO() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Stores the nested object's class name before its fields, or a null marker when data is
        // null.
        dest.writeParcelable(data, flags);
    }

    protected LotteryHistoryTO(Parcel in) {
        super(in);
        // Runs after super(in) so the BaseTO2 bytes are already consumed; the class loader
        // resolves the stored class name to its CREATOR.
        data = in.readParcelable(LotteryHistoryListTO.class.getClassLoader());
    }

    public static final Creator<LotteryHistoryTO> CREATOR = new Creator<LotteryHistoryTO>() {
        @Override
        public LotteryHistoryTO createFromParcel(Parcel in) {
            return new LotteryHistoryTO(in);
        }

        @Override
        public LotteryHistoryTO[] newArray(int size) {
            return new LotteryHistoryTO[size];
        }
    };
}
