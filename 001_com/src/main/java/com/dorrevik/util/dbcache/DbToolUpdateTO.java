/*
 * Carries a database update description: a version number plus full and upgrade download URLs and
 * their sizes. Gson fills it from JSON keys of the same names, and it travels between Android
 * components as a Parcelable. The Parcel constructor and writeToParcel must read and write the
 * five fields in the same order and types, and CREATOR is the field Android uses to rebuild
 * instances.
 */
package com.dorrevik.util.dbcache;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DbToolUpdateTO implements Parcelable {

    @SerializedName("version")
    private int version;

    @SerializedName("fullFileUrl")
    private String fullFileUrl;

    @SerializedName("upgradeFileUrl")
    private String upgradeFileUrl;

    @SerializedName("fullFileSize")
    private long fullFileSize;

    @SerializedName("upgradeFileSize")
    private long upgradeFileSize;

    /**
     * Reads in exactly the order writeToParcel writes, an int, two strings, then two longs;
     * changing one side without the other shifts and corrupts every later field.
     */
    protected DbToolUpdateTO(Parcel in) {
        version = in.readInt();
        fullFileUrl = in.readString();
        upgradeFileUrl = in.readString();
        fullFileSize = in.readLong();
        upgradeFileSize = in.readLong();
    }

    /**
     * Android looks up this public static field by name when unparceling; newArray only allocates
     * the typed array.
     */
    public static final Creator<DbToolUpdateTO> CREATOR = new Creator<DbToolUpdateTO>() {
        @Override
        public DbToolUpdateTO createFromParcel(Parcel in) {
            return new DbToolUpdateTO(in);
        }

        @Override
        public DbToolUpdateTO[] newArray(int size) {
            return new DbToolUpdateTO[size];
        }
    };

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getFullFileUrl() {
        return fullFileUrl;
    }

    public void setFullFileUrl(String fullFileUrl) {
        this.fullFileUrl = fullFileUrl;
    }

    public String getUpgradeFileUrl() {
        return upgradeFileUrl;
    }

    public void setUpgradeFileUrl(String upgradeFileUrl) {
        this.upgradeFileUrl = upgradeFileUrl;
    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(version);
        dest.writeString(fullFileUrl);
        dest.writeString(upgradeFileUrl);
        dest.writeLong(fullFileSize);
        dest.writeLong(upgradeFileSize);
    }

    public long getFullFileSize() {
        return fullFileSize;
    }

    public void setFullFileSize(long fullFileSize) {
        this.fullFileSize = fullFileSize;
    }

    public long getUpgradeFileSize() {
        return upgradeFileSize;
    }

    public void setUpgradeFileSize(long upgradeFileSize) {
        this.upgradeFileSize = upgradeFileSize;
    }
}
