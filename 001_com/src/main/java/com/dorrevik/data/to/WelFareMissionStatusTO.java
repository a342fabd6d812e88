/*
 * Carries a single long code over the BaseTO state, filled by Gson from the key code and written
 * to a Parcel after the parent's data.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class WelFareMissionStatusTO extends BaseTO implements Parcelable{

    @SerializedName("code")
    long code;

    public long getCode() {
        return code;
    }

    public void setCode(long code) {
        this.code = code;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Both sides use the long form; pairing writeLong with readInt would misalign the parcel.
        dest.writeLong(this.code);
    }

    public WelFareMissionStatusTO() {
    }

    /**
     * super(in) must come first because writeToParcel writes the BaseTO state before code.
     */
    protected WelFareMissionStatusTO(Parcel in) {
        super(in);
        this.code = in.readLong();
    }

    public static final Creator<WelFareMissionStatusTO> CREATOR = new Creator<WelFareMissionStatusTO>() {
        @Override
        public WelFareMissionStatusTO createFromParcel(Parcel source) {
            return new WelFareMissionStatusTO(source);
        }

        @Override
        public WelFareMissionStatusTO[] newArray(int size) {
            return new WelFareMissionStatusTO[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
