/*
 * Gson target pairing a user id with an online flag from the JSON keys userId and online; a
 * missing online key leaves the flag false and a missing userId leaves it null.
 */
package com.sdk.mxsdk.im.core.bean;

import com.brimemex.google.gson.annotations.Expose;
import com.brimemex.google.gson.annotations.SerializedName;

/** Whether a user is online. */
public class IMUserOnlineState {
    @SerializedName("userId")
    @Expose
    private String userId;
    @SerializedName("online")
    @Expose
    private boolean online;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }
}
