/*
 * Wraps a list of AccountRemarkTO taken from the JSON key data and makes it Parcelable on top of
 * BaseTO's own parcelled part.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class RemarkListTO extends BaseTO {

    @SerializedName("data")
    public List<AccountRemarkTO> data;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeList writes each element through writeValue and stores a null list as -1. The
        // reader pairs this with readList and AccountRemarkTO's class loader.
        dest.writeList(this.data);
    }

    public RemarkListTO() {
    }

    protected RemarkListTO(Parcel in) {
        super(in);
        // A fresh list is created before readList fills it, so a list written as null comes back
        // empty rather than null.
        this.data = new ArrayList<AccountRemarkTO>();
        in.readList(this.data, AccountRemarkTO.class.getClassLoader());
    }

    public static final Parcelable.Creator<RemarkListTO> CREATOR = new Parcelable.Creator<RemarkListTO>() {
        @Override
        public RemarkListTO createFromParcel(Parcel source) {
            return new RemarkListTO(source);
        }

        @Override
        public RemarkListTO[] newArray(int size) {
            return new RemarkListTO[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public List<AccountRemarkTO> getData() {
        return data;
    }

    public void setData(List<AccountRemarkTO> data) {
        this.data = data;
    }
}
