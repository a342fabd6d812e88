/*
 * Pairs an int type with a String prop taken from the JSON keys of the same names. It writes both
 * to a Parcel after the base-class part and reads them back in the same order through the
 * protected constructor that CREATOR calls.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 福利中心奖励TO
 */
public class WelFareRewardTO extends BaseTO {
    @SerializedName("type")
    int type;
    @SerializedName("prop")
    String prop;

    public WelFareRewardTO() {
    }

    /**
     * Reads an int and then a String, the order writeToParcel uses after the base class. A null
     * prop written by writeString comes back as null from readString.
     */
    protected WelFareRewardTO(Parcel source) {
        super(source);
        this.type = source.readInt();
        this.prop = source.readString();
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getProp() {
        return prop;
    }

    public void setProp(String prop) {
        this.prop = prop;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.type);
        dest.writeString(this.prop);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds instances only through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<WelFareRewardTO> CREATOR = new Parcelable.Creator<WelFareRewardTO>() {
        @Override
        public WelFareRewardTO createFromParcel(Parcel source) {
            return new WelFareRewardTO(source);
        }

        @Override
        public WelFareRewardTO[] newArray(int size) {
            return new WelFareRewardTO[size];
        }
    };
}
