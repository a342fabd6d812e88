/*
 * Carries the list of winning-history entries that Gson reads from the mRecord key.
 * LotteryHistoryTO nests it under its data field. The list is parcelled as a typed list, so each
 * element is written through LotteryHistoryItemTO's own writeToParcel with no class name.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 我的中奖记录集合
 */
public class LotteryHistoryListTO implements Parcelable {
    @SerializedName("mRecord")
    List<LotteryHistoryItemTO> mRecord;

    public List<LotteryHistoryItemTO> getmRecord() {
		return mRecord;
	}

	public void setmRecord(List<LotteryHistoryItemTO> mRecord) {
		this.mRecord = mRecord;
	}

	public LotteryHistoryListTO() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the element count, or -1 for a null list, followed by each entry's fields.
        dest.writeTypedList(mRecord);
    }

    protected LotteryHistoryListTO(Parcel in) {
        // Uses LotteryHistoryItemTO.CREATOR for every element and returns null when -1 was
        // written, so a null list stays null.
        mRecord = in.createTypedArrayList(LotteryHistoryItemTO.CREATOR);
    }

    public static final Creator<LotteryHistoryListTO> CREATOR = new Creator<LotteryHistoryListTO>() {
        @Override
        public LotteryHistoryListTO createFromParcel(Parcel in) {
            return new LotteryHistoryListTO(in);
        }

        @Override
        public LotteryHistoryListTO[] newArray(int size) {
            return new LotteryHistoryListTO[size];
        }
    };
}
