/*
 * Holds one VIP privilege, whose five string fields Gson fills from the privilege JSON.
 * writeToParcel and the parcel constructor move them in the same fixed order, so a privilege can
 * be handed to another screen.
 */
package com.dorrevik.data.to;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * One VIP privilege of a grade (VipDetailTO.vipInfo): its icon, name and HTML description, and
 * the page opened for it (url, may be empty).
 */
public class VipPrivilegeTO implements Parcelable {

    @SerializedName("id")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("icon")
    private String icon;
    @SerializedName("describe")
    private String describe;
    @SerializedName("url")
    private String url;

    public VipPrivilegeTO() {
    }

    /**
     * All five values are strings, read as id, name, icon, describe, url to match writeToParcel. A
     * null string written there comes back here as null.
     */
    protected VipPrivilegeTO(Parcel in) {
        this.id = in.readString();
        this.name = in.readString();
        this.icon = in.readString();
        this.describe = in.readString();
        this.url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.icon);
        dest.writeString(this.describe);
        dest.writeString(this.url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks this field up by name when it rebuilds a privilege from a parcel.
     */
    public static final Parcelable.Creator<VipPrivilegeTO> CREATOR = new Parcelable.Creator<VipPrivilegeTO>() {
        @Override
        public VipPrivilegeTO createFromParcel(Parcel source) {
            return new VipPrivilegeTO(source);
        }

        @Override
        public VipPrivilegeTO[] newArray(int size) {
            return new VipPrivilegeTO[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    /**
     * Returns the parsed value without checking it, so the caller decides whether a null or empty
     * url means there is no page to open.
     */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
