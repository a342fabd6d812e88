/*
 * Holds one update offer, which Gson fills from the reply's snake_case keys and which passes
 * between Android components as a Parcelable. The parcel constructor reads the six fields back in
 * the order writeToParcel wrote them. Callers see the server's int force flag only as a boolean.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * Game update offered by the init reply (gameUpdateInfo): the new version code, where to download
 * the package, its size in bytes, whether the update is forced, and its notes.
 */
public class UpgradeTO implements Parcelable {

    @SerializedName("version_code")
    private String versionCode;
    @SerializedName("version_name")
    private String versionName;
    @SerializedName("download_url")
    private String downloadUrl;
    @SerializedName("size")
    private long size;
    /**
     * Kept as the server's int so that Gson can read the number; isForceUpgrade and
     * setForceUpgrade turn it into a boolean and back.
     */
    @SerializedName("force_upgrade")
    private int forceUpgrade;
    @SerializedName("desc")
    private String desc;

    public UpgradeTO() {
    }

    /**
     * Reads with the same types and in the same order as writeToParcel: three strings, a long, an
     * int, then a string. A field added to only one side, or at a different place, shifts every
     * later read onto the wrong bytes.
     */
    protected UpgradeTO(Parcel in) {
        this.versionCode = in.readString();
        this.versionName = in.readString();
        this.downloadUrl = in.readString();
        this.size = in.readLong();
        this.forceUpgrade = in.readInt();
        this.desc = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.versionCode);
        dest.writeString(this.versionName);
        dest.writeString(this.downloadUrl);
        dest.writeLong(this.size);
        dest.writeInt(this.forceUpgrade);
        dest.writeString(this.desc);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<UpgradeTO> CREATOR = new Parcelable.Creator<UpgradeTO>() {
        @Override
        public UpgradeTO createFromParcel(Parcel source) {
            return new UpgradeTO(source);
        }

        @Override
        public UpgradeTO[] newArray(int size) {
            return new UpgradeTO[size];
        }
    };

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /**
     * Only exactly 1 counts as forced. A 0, a 2, or a key missing from the JSON (which leaves the
     * int at 0) all give false.
     */
    public boolean isForceUpgrade() {
        return forceUpgrade == 1;
    }

    /**
     * Stores 1 or 0, so isForceUpgrade returns the same boolean after a parcel round trip.
     */
    public void setForceUpgrade(boolean forceUpgrade) {
        this.forceUpgrade = forceUpgrade ? 1 : 0;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
