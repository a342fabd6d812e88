/*
 * Holds the timestamp string that Gson reads from the "timestamp" key and moves it across Android
 * Parcels. writeToParcel lets BaseTO write its fields first and then appends the timestamp. The
 * Parcel constructor mirrors that order with super(in) before readString, so the two must always
 * be changed together.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ServerTimeTO extends BaseTO {

    @SerializedName("timestamp")
    private String timestamp;

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.timestamp);
    }

    public ServerTimeTO() {
    }

    protected ServerTimeTO(Parcel in) {
        super(in);
        // Must stay after super(in), because the timestamp was written after the base fields.
        this.timestamp = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ServerTimeTO> CREATOR = new Parcelable.Creator<ServerTimeTO>() {
        @Override
        public ServerTimeTO createFromParcel(Parcel source) {
            return new ServerTimeTO(source);
        }

        @Override
        public ServerTimeTO[] newArray(int size) {
            return new ServerTimeTO[size];
        }
    };
}
