/*
 * Holds eight nested transfer objects, each filled by Gson from the JSON key in its
 * @SerializedName, and carries them through Android Parcels. The Parcel constructor and
 * writeToParcel both let the base class handle its part first, then move the eight fields in one
 * fixed order. CREATOR sends every parcel read through that constructor. A Parcel is a flat stream
 * with no field names, so the reads must stay in exactly the write order.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class WelFareModel extends BaseTO{
    /**
     * Gson leaves a nested object null when its key is missing from the JSON, so callers of these
     * getters must allow for null.
     */
    @SerializedName("activities")
    WelFareActionModelTO activities;
    @SerializedName("fund")
    WelFareFundModelTO fund;
    @SerializedName("mission")
    WelFareMissionModelTO mission;
    @SerializedName("packages")
    WelFareGiftModelTO packages;
    /**
     * vipActivities and vipWelfare share the type WelFareVipModelTO, so only the JSON key and the
     * position in the parcel tell them apart.
     */
    @SerializedName("vipActivities")
    WelFareVipModelTO vipActivities;
    @SerializedName("vipWelfare")
    WelFareVipModelTO vipWelfare;
    @SerializedName("volume")
    WelFareCouponModelTO volume;
    @SerializedName("gift")
    WelFareCoinModelTO gift;

    public WelFareActionModelTO getActivities() {
        return activities;
    }

    public void setActivities(WelFareActionModelTO activities) {
        this.activities = activities;
    }

    public WelFareFundModelTO getFund() {
        return fund;
    }

    public void setFund(WelFareFundModelTO fund) {
        this.fund = fund;
    }

    public WelFareMissionModelTO getMission() {
        return mission;
    }

    public void setMission(WelFareMissionModelTO mission) {
        this.mission = mission;
    }

    public WelFareGiftModelTO getPackages() {
        return packages;
    }

    public void setPackages(WelFareGiftModelTO packages) {
        this.packages = packages;
    }

    public WelFareVipModelTO getVipActivities() {
        return vipActivities;
    }

    public void setVipActivities(WelFareVipModelTO vipActivities) {
        this.vipActivities = vipActivities;
    }

    public WelFareVipModelTO getVipWelfare() {
        return vipWelfare;
    }

    public void setVipWelfare(WelFareVipModelTO vipWelfare) {
        this.vipWelfare = vipWelfare;
    }

    public WelFareCouponModelTO getVolume() {
        return volume;
    }

    public void setVolume(WelFareCouponModelTO volume) {
        this.volume = volume;
    }

    public WelFareCoinModelTO getGift() {
        return gift;
    }

    public void setGift(WelFareCoinModelTO gift) {
        this.gift = gift;
    }

    /**
     * Used by readParcelable on an enclosing object such as WelFareTO, and hands the parcel to the
     * protected constructor below.
     */
    public static final Parcelable.Creator<WelFareModel> CREATOR = new Parcelable.Creator<WelFareModel>() {
        @Override
        public WelFareModel createFromParcel(Parcel source) {
            return new WelFareModel(source);
        }

        @Override
        public WelFareModel[] newArray(int size) {
            return new WelFareModel[size];
        }
    };

    /**
     * Lets Gson and callers create an empty instance whose fields are then set one by one.
     */
    public WelFareModel() {
    }

    /**
     * The base part is read first to mirror writeToParcel, and each nested object uses its own
     * class loader so readParcelable can locate that class's CREATOR.
     */
    protected WelFareModel(Parcel source) {
        super(source);
        this.activities = source.readParcelable(WelFareActionModelTO.class.getClassLoader());
        this.fund = source.readParcelable(WelFareFundModelTO.class.getClassLoader());
        this.mission = source.readParcelable(WelFareMissionModelTO.class.getClassLoader());
        this.packages = source.readParcelable(WelFareGiftModelTO.class.getClassLoader());
        // This line and the next read the same type, so swapping them would raise no error but
        // would silently exchange the two values.
        this.vipActivities = source.readParcelable(WelFareVipModelTO.class.getClassLoader());
        this.vipWelfare = source.readParcelable(WelFareVipModelTO.class.getClassLoader());
        this.volume = source.readParcelable(WelFareCouponModelTO.class.getClassLoader());
        this.gift = source.readParcelable(WelFareCoinModelTO.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeParcelable writes the object's class name before the object, so a null field goes
        // out as a null marker and readParcelable returns null for it.
        dest.writeParcelable(this.activities, flags);
        dest.writeParcelable(this.fund, flags);
        dest.writeParcelable(this.mission, flags);
        dest.writeParcelable(this.packages, flags);
        dest.writeParcelable(this.vipActivities, flags);
        dest.writeParcelable(this.vipWelfare, flags);
        dest.writeParcelable(this.volume, flags);
        dest.writeParcelable(this.gift, flags);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }
}
