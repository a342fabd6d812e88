/*
 * Describes one prize option: an image URL, an id and a thingId, a name, a possible value kept as
 * a string, and an int award amount. Gson fills it from JSON. It travels inside LotteryInfoTO's
 * awardTos list. writeToParcel and the protected constructor must mirror each other, because a
 * typed list stores only raw field data for each element, with no markers between fields.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LotteryProductInfo implements Parcelable {
    @SerializedName("picUrl")
    String picUrl;
    @SerializedName("id")
    long id;
    @SerializedName("name")
    String name;
    /**
     * Kept as text exactly as received; this class does no parsing of it.
     */
    @SerializedName("possible")
    String possible;
    @SerializedName("thingId")
    long thingId;
    @SerializedName("awardAmount")
    int awardAmount;

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPossible() {
        return possible;
    }

    public void setPossible(String possible) {
        this.possible = possible;
    }

    public long getThingId() {
        return thingId;
    }

    public void setThingId(long thingId) {
        this.thingId = thingId;
    }

    public int getAwardAmount() {
        return awardAmount;
    }

    public void setAwardAmount(int awardAmount) {
        this.awardAmount = awardAmount;
    }

    /**
     *
     *将对象转换为流数据
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Sequence is string, long, string, string, long, int; the Parcel constructor relies on
        // this order and these types.
        dest.writeString(picUrl);
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeString(possible);
        dest.writeLong(thingId);
        dest.writeInt(awardAmount);
    }

    public static final Creator<LotteryProductInfo> CREATOR = new Creator<LotteryProductInfo>() {
        @Override
        public LotteryProductInfo createFromParcel(Parcel source) {
            return new LotteryProductInfo(source);
        }

        @Override
        public LotteryProductInfo[] newArray(int size) {
            return new LotteryProductInfo[size];
        }
    };

    /**
     * 读取流数据，并封装到对象里
     */
    protected LotteryProductInfo(Parcel source) {
        // Must follow writeToParcel step by step. Reading id with readInt would leave half of the
        // long behind and misalign name and every field after it.
        picUrl = source.readString();
        id = source.readLong();
        name = source.readString();
        possible = source.readString();
        thingId = source.readLong();
        awardAmount = source.readInt();
    }

    /**
     * Gson and callers use this; strings start null and numbers start at 0.
     */
    public LotteryProductInfo() {
    }

    @Override
    public int describeContents() {
        // 0 means no file descriptors are included.
        return 0;
    }

}
