/*
 * Holds the payload carried under LotteryRewardTO's data key: numeric ids and codes (id, pf,
 * appId, channelId, mid, winnerResultId), an int times, a signature string, two nested objects
 * (merchandise and award) and two URL strings. Gson fills it from JSON, and Android parcels it
 * through writeToParcel and the matching protected constructor. The nested objects are written
 * with writeParcelable, which stores their class names, so reading them back needs a class loader.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LotteryRewardInfoTO implements Parcelable {

    @SerializedName("id")
    long id;
    @SerializedName("pf")
    int pf;
    @SerializedName("appId")
    int appId;
    @SerializedName("channelId")
    int channelId;
    @SerializedName("times")
    int times;
    @SerializedName("mid")
    long mid;
    @SerializedName("signature")
    String signature;
    /**
     * Nested Parcelable; writeParcelable accepts null here and readParcelable returns it as null.
     */
    @SerializedName("merchandise")
    LotteryMerchandiseTO merchandise;
    /**
     * Declared as LotteryAwardTO, but writeParcelable records the runtime class, so a
     * LotteryRecordTO stored here is restored as a LotteryRecordTO.
     */
    @SerializedName("award")
    LotteryAwardTO award;

    @SerializedName("chargeUrl")
    String chargeUrl;
    @SerializedName("missionUrl")
    String missionUrl;
    @SerializedName("winnerResultId")
    long winnerResultId;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is long, four ints, long, string, two parcelables, two strings, long; the
        // constructor repeats it step by step.
        dest.writeLong(id);
        dest.writeInt(pf);
        dest.writeInt(appId);
        dest.writeInt(channelId);
        dest.writeInt(times);
        dest.writeLong(mid);
        dest.writeString(signature);
        // Each nested object is written as its class name followed by its own fields.
        dest.writeParcelable(merchandise, flags);
        dest.writeParcelable(award, flags);
        dest.writeString(chargeUrl);
        dest.writeString(missionUrl);
        dest.writeLong(winnerResultId);
    }

    public LotteryRewardInfoTO() {
    }

    protected LotteryRewardInfoTO(Parcel in) {
        // Reads must match the write order and types. For example, reading pf with readLong would
        // consume pf and appId together and shift every later value.
        id = in.readLong();
        pf = in.readInt();
        appId = in.readInt();
        channelId = in.readInt();
        times = in.readInt();
        mid = in.readLong();
        signature = in.readString();
        // The class loader resolves the class name stored by writeParcelable to that class's
        // CREATOR.
        merchandise = in.readParcelable(LotteryMerchandiseTO.class.getClassLoader());
        award = in.readParcelable(LotteryAwardTO.class.getClassLoader());
        chargeUrl = in.readString();
        missionUrl = in.readString();
        // Last value written, so it is read last.
        winnerResultId = in.readLong();
    }

    public static final Creator<LotteryRewardInfoTO> CREATOR = new Creator<LotteryRewardInfoTO>() {
        @Override
        public LotteryRewardInfoTO createFromParcel(Parcel in) {
            return new LotteryRewardInfoTO(in);
        }

        @Override
        public LotteryRewardInfoTO[] newArray(int size) {
            return new LotteryRewardInfoTO[size];
        }
    };

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getPf() {
        return pf;
    }

    public void setPf(int pf) {
        this.pf = pf;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public int getChannelId() {
        return channelId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public long getMid() {
        return mid;
    }

    public void setMid(long mid) {
        this.mid = mid;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public LotteryMerchandiseTO getMerchandise() {
        return merchandise;
    }

    public void setMerchandise(LotteryMerchandiseTO merchandise) {
        this.merchandise = merchandise;
    }

    public LotteryAwardTO getAward() {
        return award;
    }

    public void setAward(LotteryAwardTO award) {
        this.award = award;
    }

    public String getChargeUrl() {
        return chargeUrl;
    }

    public void setChargeUrl(String chargeUrl) {
        this.chargeUrl = chargeUrl;
    }

    public String getMissionUrl() {
        return missionUrl;
    }

    public void setMissionUrl(String missionUrl) {
        this.missionUrl = missionUrl;
    }

    public long getWinnerResultId() {
        return winnerResultId;
    }

    public void setWinnerResultId(long winnerResultId) {
        this.winnerResultId = winnerResultId;
    }
}
