/*
 * Groups a des text, a redirct_url, a total kept as a String, a list of WelFareGiftTO items and an
 * int to_kf on top of WelFareModelTO. Gson fills them from the annotated keys; the list's key is
 * packageList, not snake case like the rest. Parcel writes and reads go parent first, then the
 * fields in the order shown with the list in the middle, so any added field must be placed
 * identically on both sides.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WelFareGiftModelTO extends WelFareModelTO implements Parcelable {

    @SerializedName("des")
    String des;
    @SerializedName("redirct_url")
    String redirct_url;
    @SerializedName("total")
    String total;
    @SerializedName("packageList")
    List<WelFareGiftTO> packageList;
    @SerializedName("to_kf")
    int to_kf;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.des);
        dest.writeString(this.redirct_url);
        dest.writeString(this.total);
        // The list is written before to_kf, and the constructor reads it before to_kf too;
        // swapping either side would read list bytes as to_kf.
        dest.writeTypedList(this.packageList);
        dest.writeInt(this.to_kf);
    }

    public WelFareGiftModelTO() {
    }

    protected WelFareGiftModelTO(Parcel in) {
        super(in);
        this.des = in.readString();
        this.redirct_url = in.readString();
        this.total = in.readString();
        this.packageList = in.createTypedArrayList(WelFareGiftTO.CREATOR);
        this.to_kf = in.readInt();
    }

    public static final Creator<WelFareGiftModelTO> CREATOR = new Creator<WelFareGiftModelTO>() {
        @Override
        public WelFareGiftModelTO createFromParcel(Parcel source) {
            return new WelFareGiftModelTO(source);
        }

        @Override
        public WelFareGiftModelTO[] newArray(int size) {
            return new WelFareGiftModelTO[size];
        }
    };

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getRedirct_url() {
        return redirct_url;
    }

    public void setRedirct_url(String redirct_url) {
        this.redirct_url = redirct_url;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    /**
     * The accessors say package_list while the field and JSON key say packageList, so callers and
     * Gson use different names for the same data.
     */
    public List<WelFareGiftTO> getPackage_list() {
        return packageList;
    }

    public void setPackage_list(List<WelFareGiftTO> package_list) {
        this.packageList = package_list;
    }

    public int getTo_kf() {
        return to_kf;
    }

    public void setTo_kf(int to_kf) {
        this.to_kf = to_kf;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
