/*
 * Carries one lottery's settings as read from JSON: the prize list awardTos of LotteryProductInfo,
 * an id, name and price, the freeTimes and maxTimes counts, and startTime and endTime. It is
 * nested inside LotteryInfoBaseTO and parcelled as part of it. writeToParcel and the protected
 * Parcel constructor mirror each other field by field, and the static CREATOR links them for
 * Android.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LotteryInfoTO implements Parcelable{

    /**
     * Gson leaves this null when the key is absent, so readers of the list must allow for null.
     */
    @SerializedName("awardTos")
    List<LotteryProductInfo> awardTos;
    @SerializedName("endTime")
    long endTime;
    @SerializedName("freeTimes")
    int freeTimes;
    @SerializedName("id")
    long id;
    @SerializedName("maxTimes")
    int maxTimes;
    @SerializedName("name")
    String name;
    @SerializedName("price")
    int price;
    @SerializedName("startTime")
    long startTime;

    public List<LotteryProductInfo> getAwardTos() {
        return awardTos;
    }

    public void setAwardTos(List<LotteryProductInfo> awardTos) {
        this.awardTos = awardTos;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getFreeTimes() {
        return freeTimes;
    }

    public void setFreeTimes(int freeTimes) {
        this.freeTimes = freeTimes;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getMaxTimes() {
        return maxTimes;
    }

    public void setMaxTimes(int maxTimes) {
        this.maxTimes = maxTimes;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     *
     *将对象转换为流数据
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The prize list goes first as a typed list: a count, or -1 for null, then each
        // LotteryProductInfo's fields. Because no class names are stored, every element comes back
        // as a plain LotteryProductInfo.
        dest.writeTypedList(awardTos);
        dest.writeLong(endTime);
        dest.writeInt(freeTimes);
        dest.writeLong(id);
        dest.writeInt(maxTimes);
        dest.writeString(name);
        dest.writeInt(price);
        // Written in the order list, long, int, long, int, string, int, long; the constructor
        // below depends on this exact sequence.
        dest.writeLong(startTime);

    }

    public static final Creator<LotteryInfoTO> CREATOR = new Creator<LotteryInfoTO>() {
        @Override
        public LotteryInfoTO createFromParcel(Parcel source) {
            return new LotteryInfoTO(source);
        }

        @Override
        public LotteryInfoTO[] newArray(int size) {
            return new LotteryInfoTO[size];
        }
    };

    /**
     * 读取流数据，并封装到对象里
     */
    protected LotteryInfoTO(Parcel source) {
        // Reads follow the write sequence exactly. Swapping endTime and freeTimes would read four
        // bytes of a long as an int and misalign every later value.
        awardTos = source.createTypedArrayList(LotteryProductInfo.CREATOR);
        endTime = source.readLong();
        freeTimes = source.readInt();
        id = source.readLong();
        maxTimes = source.readInt();
        name = source.readString();
        price = source.readInt();
        startTime = source.readLong();
    }

    /**
     * Used by Gson and by callers; numeric fields start at 0, and name and awardTos start null.
     */
    public LotteryInfoTO() {
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are included.
        return 0;
    }
}
