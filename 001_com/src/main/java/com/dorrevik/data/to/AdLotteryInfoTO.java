/*
 * Plain data record filled by Gson from the listed JSON keys and copied through a Parcel field by
 * field; its getters and setters only read and write the fields.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AdLotteryInfoTO implements Parcelable {
    /**
     * Parcelable creator that rebuilds instances through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<AdLotteryInfoTO> CREATOR = new Parcelable.Creator<AdLotteryInfoTO>() {
        @Override
        public AdLotteryInfoTO createFromParcel(Parcel source) {
            return new AdLotteryInfoTO(source);
        }

        @Override
        public AdLotteryInfoTO[] newArray(int size) {
            return new AdLotteryInfoTO[size];
        }
    };

    /**
     * Missing JSON keys leave the numeric fields at 0 and the strings null; a JSON number that
     * does not fit an int field makes the whole parse fail.
     */
    @SerializedName("id")
    long id;

    @SerializedName("title")
    String title;

    @SerializedName("pic")
    String pic;

    @SerializedName("url")
    String url;

    @SerializedName("triggerPoint")
    int triggerPoint;

    @SerializedName("appUrl")
    String appUrl;

    @SerializedName("lotteryStyle")
    int lotteryStyle;

    @SerializedName("lotteryId")
    int lotteryId;

    @SerializedName("lotteryRuleDesc")
    String lotteryRuleDesc;

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is long, three strings, int, string, two ints, string; the Parcel
        // constructor reads in exactly this order, so adding or moving a field means changing
        // both.
        dest.writeLong(this.id);
        // writeString accepts null and readString returns null for it, so unset strings survive
        // the round trip.
        dest.writeString(this.title);
        dest.writeString(this.pic);
        dest.writeString(this.url);
        dest.writeInt(this.triggerPoint);
        dest.writeString(this.appUrl);
        dest.writeInt(this.lotteryStyle);
        dest.writeInt(this.lotteryId);
        dest.writeString(this.lotteryRuleDesc);
    }

    public AdLotteryInfoTO() {
    }

    /**
     * Used by CREATOR; the reads must mirror writeToParcel, since a Parcel carries no field names.
     */
    protected AdLotteryInfoTO(Parcel in) {
        this.id = in.readLong();
        this.title = in.readString();
        this.pic = in.readString();
        this.url = in.readString();
        this.triggerPoint = in.readInt();
        this.appUrl = in.readString();
        this.lotteryStyle = in.readInt();
        this.lotteryId = in.readInt();
        this.lotteryRuleDesc = in.readString();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getTriggerPoint() {
        return triggerPoint;
    }

    public void setTriggerPoint(int triggerPoint) {
        this.triggerPoint = triggerPoint;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public int getLotteryStyle() {
        return lotteryStyle;
    }

    public void setLotteryStyle(int lotteryStyle) {
        this.lotteryStyle = lotteryStyle;
    }

    public int getLotteryId() {
        return lotteryId;
    }

    public void setLotteryId(int lotteryId) {
        this.lotteryId = lotteryId;
    }

    public String getLotteryRuleDesc() {
        return lotteryRuleDesc;
    }

    public void setLotteryRuleDesc(String lotteryRuleDesc) {
        this.lotteryRuleDesc = lotteryRuleDesc;
    }
}
