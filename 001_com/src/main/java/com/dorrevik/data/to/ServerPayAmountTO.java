/*
 * Carries a single amount string from a JSON reply, which Gson fills through the "amount" key, and
 * passes it between Android components as a Parcelable. writeToParcel lets the parent write its
 * state first and then appends the amount. The Parcel constructor reads them back in the same
 * order, through super(in) and then readString.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class ServerPayAmountTO extends BaseTO2 {

    @SerializedName("amount")
    private String amount;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.amount);
    }

    /**
     * Reads only the amount string from the parcel's current position, so any parent fields
     * written ahead of it must already have been consumed.
     */
    public void readFromParcel(Parcel source) {
        this.amount = source.readString();
    }

    public ServerPayAmountTO() {
    }

    protected ServerPayAmountTO(Parcel in) {
        super(in);
        this.amount = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ServerPayAmountTO> CREATOR = new Parcelable.Creator<ServerPayAmountTO>() {
        @Override
        public ServerPayAmountTO createFromParcel(Parcel source) {
            return new ServerPayAmountTO(source);
        }

        @Override
        public ServerPayAmountTO[] newArray(int size) {
            return new ServerPayAmountTO[size];
        }
    };
}
