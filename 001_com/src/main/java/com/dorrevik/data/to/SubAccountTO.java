/*
 * Holds one sub-account record that Gson fills from JSON through the keys in each SerializedName,
 * and that Android can pass between components as a Parcelable. writeToParcel and the Parcel
 * constructor handle the same seven fields in the same order. Android calls CREATOR on the
 * receiving side to rebuild an instance. showConfirmDelete is the one field left out of the
 * parceled form.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SubAccountTO  implements Parcelable{

    @SerializedName("umid")
    private String umid;
    @SerializedName("displayName")
    private String displayName;
    @SerializedName("isDefault")
    private boolean isDefault;
    @SerializedName("zoneName")
    private String zoneName;
    @SerializedName("roleName")
    private String roleName;
    @SerializedName("lastTime")
    private String lastTime;
    /**
     * Gson matches this key letter for letter against the JSON. The spelling here must stay as the
     * JSON has it, whatever the Java field is called.
     */
    @SerializedName("isRecentlytLogin")
    private boolean isRecentlytLogin;

    /**
     * This field has no SerializedName and is not transient, so Gson still maps it by its field
     * name. writeToParcel skips it, so a copy rebuilt from a Parcel always starts with it false.
     */
    private boolean showConfirmDelete;

    public String getUmid() {
        return umid;
    }

    public void setUmid(String umid) {
        this.umid = umid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getLastTime() {
        return lastTime;
    }

    public void setLastTime(String lastTime) {
        this.lastTime = lastTime;
    }

    @Override
    public int describeContents() {
        // Zero means the flattened form holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.umid);
        dest.writeString(this.displayName);
        // A boolean travels as one byte: 1 for true, 0 for false. The constructor turns any
        // non-zero byte back into true.
        dest.writeByte(this.isDefault ? (byte) 1 : (byte) 0);
        dest.writeString(this.zoneName);
        dest.writeString(this.roleName);
        dest.writeString(this.lastTime);
        dest.writeByte(this.isRecentlytLogin ? (byte) 1 : (byte) 0);
    }

    public SubAccountTO() {
    }

    /**
     * A Parcel stores no field names, so the reads must follow writeToParcel's order exactly.
     * Swapping two string reads, such as zoneName and roleName, would not fail but would quietly
     * exchange their values.
     */
    protected SubAccountTO(Parcel in) {
        this.umid = in.readString();
        this.displayName = in.readString();
        this.isDefault = in.readByte() != 0;
        this.zoneName = in.readString();
        this.roleName = in.readString();
        this.lastTime = in.readString();
        this.isRecentlytLogin = in.readByte() != 0;
    }

    /**
     * Android calls createFromParcel to rebuild one instance from the bytes, and newArray when it
     * needs a typed array of them.
     */
    public static final Creator<SubAccountTO> CREATOR = new Creator<SubAccountTO>() {
        @Override
        public SubAccountTO createFromParcel(Parcel source) {
            return new SubAccountTO(source);
        }

        @Override
        public SubAccountTO[] newArray(int size) {
            return new SubAccountTO[size];
        }
    };

    public boolean isRecentlytLogin() {
        return isRecentlytLogin;
    }

    public void setRecentlytLogin(boolean recentlytLogin) {
        isRecentlytLogin = recentlytLogin;
    }

    public boolean isShowConfirmDelete() {
        return showConfirmDelete;
    }

    public void setShowConfirmDelete(boolean showConfirmDelete) {
        this.showConfirmDelete = showConfirmDelete;
    }
}
