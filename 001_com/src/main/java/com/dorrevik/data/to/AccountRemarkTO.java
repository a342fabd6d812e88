/*
 * Carries one account's remark and last zone in two directions: from the JSON reply, which Gson
 * fills by the SerializedName keys, and between Android components, which pass it as a Parcel
 * through CREATOR. The Parcel constructor reads the fields in exactly the order writeToParcel
 * writes them: mid, remark, lastZoneName.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A user's note on one of his accounts and the last game zone it played, shown in the account
 * lists of the login views (RemarkListTO.data, keyed by mid in LoginFragment2.USER_MARK).
 */
public class AccountRemarkTO implements Parcelable {

    @SerializedName("mid")
    private long mid;
    @SerializedName("remark")
    private String remark;
    @SerializedName("last_zone_name")
    private String lastZoneName;

    public AccountRemarkTO() {
    }

    /**
     * Reads a long, then two strings, matching writeToParcel; swapping two reads would shift every
     * later value. A null string written by writeToParcel comes back as null.
     */
    protected AccountRemarkTO(Parcel in) {
        this.mid = in.readLong();
        this.remark = in.readString();
        this.lastZoneName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.mid);
        dest.writeString(this.remark);
        dest.writeString(this.lastZoneName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Used by the Parcel framework to rebuild single instances and typed arrays.
     */
    public static final Parcelable.Creator<AccountRemarkTO> CREATOR = new Parcelable.Creator<AccountRemarkTO>() {
        @Override
        public AccountRemarkTO createFromParcel(Parcel source) {
            return new AccountRemarkTO(source);
        }

        @Override
        public AccountRemarkTO[] newArray(int size) {
            return new AccountRemarkTO[size];
        }
    };

    public long getMid() {
        return mid;
    }

    public void setMid(long mid) {
        this.mid = mid;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getLastZoneName() {
        return lastZoneName;
    }

    public void setLastZoneName(String lastZoneName) {
        this.lastZoneName = lastZoneName;
    }
}
