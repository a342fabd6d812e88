package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Common part of the welfare sections (activities, fund, gift, mission, packages, VIP, coupons):
 * the section title and its sort position from the server, and the section type the welfare page
 * tags it with to pick its view. Subclasses write their fields after super.writeToParcel and read
 * them after super(in).
 */
public abstract class WelFareModelTO implements Parcelable {

    @SerializedName("title")
    String title;
    @SerializedName("sort")
    int sort;
    /** Set by the welfare page (WelFareFragment.TYPE_*), not by the server. */
    transient int type;

    public WelFareModelTO() {
    }

    protected WelFareModelTO(Parcel in) {
        this.title = in.readString();
        this.sort = in.readInt();
        this.type = in.readInt();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeInt(this.sort);
        dest.writeInt(this.type);
    }
}
