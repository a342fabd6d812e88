/*
 * Groups one lottery's LotteryInfoTO, an int times and a list of LotteryRecordTO, and is the data
 * payload of LotteryTO. Gson fills it from the keys info, times and record. For parceling,
 * writeToParcel writes the nested object, then the int, then the typed list, and the protected
 * constructor reads them in the same order.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 游戏抽奖信息
 */
public class LotteryInfoBaseTO implements Parcelable {

    @SerializedName("info")
    LotteryInfoTO info;
    @SerializedName("times")
    int times;
    @SerializedName("record")
    List<LotteryRecordTO> record;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nested object goes first, with its class name, or a null marker if info is unset.
        dest.writeParcelable(info, flags);
        dest.writeInt(times);
        // Each record writes its LotteryAwardTO part first and then its own fields; no class names
        // are stored per element.
        dest.writeTypedList(record);
    }

    public LotteryInfoBaseTO() {
    }

    protected LotteryInfoBaseTO(Parcel in) {
        // Read order must match the write order: object, int, list. Reading times before info
        // would take the class-name data as an int.
        info = in.readParcelable(LotteryInfoTO.class.getClassLoader());
        times = in.readInt();
        // Rebuilds every element as LotteryRecordTO and yields null when a null list was written.
        record = in.createTypedArrayList(LotteryRecordTO.CREATOR);
    }

    public static final Creator<LotteryInfoBaseTO> CREATOR = new Creator<LotteryInfoBaseTO>() {
        @Override
        public LotteryInfoBaseTO createFromParcel(Parcel in) {
            return new LotteryInfoBaseTO(in);
        }

        @Override
        public LotteryInfoBaseTO[] newArray(int size) {
            return new LotteryInfoBaseTO[size];
        }
    };

    public LotteryInfoTO getInfo() {
        return info;
    }

    public void setInfo(LotteryInfoTO info) {
        this.info = info;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public List<LotteryRecordTO> getRecord() {
        return record;
    }

    public void setRecord(List<LotteryRecordTO> record) {
        this.record = record;
    }
}
