/*
 * A QQ group record read from JSON by Gson (keys name, qq and key) that can also be passed between
 * Android components as a Parcelable, on top of BaseTO's own parcel data.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class QQGroup extends BaseTO {
    @SerializedName("name")
    private String groupName;
    @SerializedName("qq")
    private String qqNumber;
    @SerializedName("key")
    private String groupKey;

    public QQGroup() {
        super();
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // BaseTO's data goes first, then the three strings in field order; the Parcel constructor
        // must read them back in exactly this sequence.
        super.writeToParcel(dest, flags);
        dest.writeString(this.groupName);
        dest.writeString(this.qqNumber);
        dest.writeString(this.groupKey);
    }

    protected QQGroup(Parcel in) {
        super(in);
        this.groupName = in.readString();
        this.qqNumber = in.readString();
        this.groupKey = in.readString();
    }

    /**
     * Android uses this to rebuild instances from a Parcel through the protected constructor.
     */
    public static final Parcelable.Creator<QQGroup> CREATOR = new Parcelable.Creator<QQGroup>() {
        @Override
        public QQGroup createFromParcel(Parcel source) {
            return new QQGroup(source);
        }

        @Override
        public QQGroup[] newArray(int size) {
            return new QQGroup[size];
        }
    };
}
