/*
 * Holds the challenge and gt strings and an int success value from JSON keys of the same names, on
 * top of the BaseTO part. All three travel through a Parcel after that part.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class GtVerifyTO extends BaseTO {

    @SerializedName("challenge")
    private String challenge;
    @SerializedName("gt")
    private String gt;
    /**
     * Kept as the int that was sent; this class does not interpret it.
     */
    @SerializedName("success")
    private int success;

    public String getChallenge() {
        return challenge;
    }

    public void setChallenge(String challenge) {
        this.challenge = challenge;
    }

    public String getGt() {
        return gt;
    }

    public void setGt(String gt) {
        this.gt = gt;
    }

    public int getSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // BaseTO's fields are written ahead of these three to match the super(in) call that starts
        // the Parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeString(this.challenge);
        dest.writeString(this.gt);
        dest.writeInt(this.success);
    }

    public GtVerifyTO() {
    }

    /**
     * Reads challenge, gt and then success as an int, the same order and types writeToParcel used;
     * a mismatch would shift every later value.
     */
    protected GtVerifyTO(Parcel in) {
        super(in);
        this.challenge = in.readString();
        this.gt = in.readString();
        this.success = in.readInt();
    }

    public static final Parcelable.Creator<GtVerifyTO> CREATOR = new Parcelable.Creator<GtVerifyTO>() {
        @Override
        public GtVerifyTO createFromParcel(Parcel source) {
            return new GtVerifyTO(source);
        }

        @Override
        public GtVerifyTO[] newArray(int size) {
            return new GtVerifyTO[size];
        }
    };
}
