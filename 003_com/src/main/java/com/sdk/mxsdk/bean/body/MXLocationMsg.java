/*
 * A Gson-mapped location body of a message. The three-argument constructor fills every field at
 * once, and the empty one serves Gson.
 */
package com.sdk.mxsdk.bean.body;

import com.brimemex.google.gson.annotations.Expose;
import com.brimemex.google.gson.annotations.SerializedName;

/** A location body: a description and the coordinates. */
public class MXLocationMsg {
    @SerializedName("desc")
    @Expose
    private String desc;
    /**
     * Coordinates are kept as strings, so nothing here parses or range-checks them. A caller
     * converting with Double.parseDouble gets a NumberFormatException on malformed text, and a
     * NullPointerException when the key was absent.
     */
    @SerializedName("latitude")
    @Expose
    private String latitude;
    @SerializedName("longitude")
    @Expose
    private String longitude;

    public MXLocationMsg() {
    }

    public MXLocationMsg(String desc, String latitude, String longitude) {
        this.desc = desc;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
