package com.dorrevik.data.to;

import com.google.gson.annotations.SerializedName;

/**
 * What a companion app hands back after authorising a login (the decrypted "sygresult" /
 * "dlresult" JSON): the login token and, when the app knows it, the device udid to use.
 */
public class AppReturnData {

    @SerializedName("token")
    private String token;
    @SerializedName("udid")
    private String udid;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }
}
