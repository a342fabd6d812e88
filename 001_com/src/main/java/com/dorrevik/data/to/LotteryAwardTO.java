/*
 * Holds one lottery win record: award id, id, thing id, thing name and win time, each mapped by
 * Gson from the JSON key of the same name. It travels through a Parcel as four longs and one
 * string in a fixed order.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LotteryAwardTO implements Parcelable {

    /**
     * These fields have package access, so classes in com.dorrevik.data.to can read and write them
     * without the accessors.
     */
    @SerializedName("awardId")
    long awardId;
    @SerializedName("id")
    long id;
    @SerializedName("thingId")
    long thingId;
    @SerializedName("thingName")
    String thingName;
    /**
     * Kept as a raw long; this class sets no unit for it.
     */
    @SerializedName("winTime")
    long winTime;

    public LotteryAwardTO() {
    }

    public long getAwardId() {
        return awardId;
    }

    public void setAwardId(long awardId) {
        this.awardId = awardId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getThingId() {
        return thingId;
    }

    public void setThingId(long thingId) {
        this.thingId = thingId;
    }

    public String getThingName() {
        return thingName;
    }

    public void setThingName(String thingName) {
        this.thingName = thingName;
    }

    public long getWinTime() {
        return winTime;
    }

    public void setWinTime(long winTime) {
        this.winTime = winTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is awardId, id, thingId, thingName, winTime. The first three are adjacent
        // longs, so reading them in another order would swap their values silently, with no error.
        dest.writeLong(this.awardId);
        dest.writeLong(this.id);
        dest.writeLong(this.thingId);
        dest.writeString(this.thingName);
        dest.writeLong(this.winTime);
    }

    /**
     * Protected, so a subclass can chain to it with super(in) and then read its own fields after
     * these five.
     */
    protected LotteryAwardTO(Parcel in) {
        this.awardId = in.readLong();
        this.id = in.readLong();
        this.thingId = in.readLong();
        this.thingName = in.readString();
        this.winTime = in.readLong();
    }

    public static final Creator<LotteryAwardTO> CREATOR = new Creator<LotteryAwardTO>() {
        @Override
        public LotteryAwardTO createFromParcel(Parcel source) {
            return new LotteryAwardTO(source);
        }

        @Override
        public LotteryAwardTO[] newArray(int size) {
            return new LotteryAwardTO[size];
        }
    };
}
