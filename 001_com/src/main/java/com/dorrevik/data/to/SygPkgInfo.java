/*
 * Describes a downloadable package by its URL, its size and an MD5 checksum string, filled from
 * JSON by Gson and passed between Android components as a Parcelable. writeToParcel writes a
 * string, then a long, then a string. The Parcel constructor reads those three back in that same
 * order.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SygPkgInfo implements Parcelable {

    @SerializedName("syg_download_url")
    private String sygDownloadUrl;
    /**
     * 压缩包大小
     */
    @SerializedName("syg_size")
    private long sygSize;
    @SerializedName("syg_file_md5")
    private String sygFileMd5;

    public String getSygDownloadUrl() {
        return sygDownloadUrl;
    }

    public void setSygDownloadUrl(String sygDownloadUrl) {
        this.sygDownloadUrl = sygDownloadUrl;
    }

    public long getSygSize() {
        return sygSize;
    }

    public void setSygSize(long sygSize) {
        this.sygSize = sygSize;
    }

    public String getSygFileMd5() {
        return sygFileMd5;
    }

    public void setSygFileMd5(String sygFileMd5) {
        this.sygFileMd5 = sygFileMd5;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.sygDownloadUrl);
        dest.writeLong(this.sygSize);
        dest.writeString(this.sygFileMd5);
    }

    public SygPkgInfo() {
    }

    /**
     * The reads mirror writeToParcel. Reading the long before the first string would misalign
     * every value that follows.
     */
    protected SygPkgInfo(Parcel in) {
        this.sygDownloadUrl = in.readString();
        this.sygSize = in.readLong();
        this.sygFileMd5 = in.readString();
    }

    public static final Parcelable.Creator<SygPkgInfo> CREATOR = new Parcelable.Creator<SygPkgInfo>() {
        @Override
        public SygPkgInfo createFromParcel(Parcel source) {
            return new SygPkgInfo(source);
        }

        @Override
        public SygPkgInfo[] newArray(int size) {
            return new SygPkgInfo[size];
        }
    };
}
