/*
 * Carries an arbitrary byte payload for a custom message, stored as a Base64 string so that it
 * fits in JSON. The byte constructor and setData encode with flag 2, and getData decodes with the
 * same flag, so callers deal only in byte arrays.
 */
package com.sdk.mxsdk.bean.body;

import com.brimemex.google.gson.annotations.Expose;
import com.brimemex.google.gson.annotations.SerializedName;
import com.sdk.mxsdk.im.core.util.Base64Utils;

import java.util.Arrays;

public class MXCustomMsg {

    public MXCustomMsg() {
    }
    public MXCustomMsg(byte[] data) {
        this.data = Base64Utils.encode(data, 2);
    }

    @SerializedName("data")
    @Expose
    private String data;

    public byte[] getData() {
        return Base64Utils.decode(data, 2);
    }

    public void setData(byte[] data) {
        this.data = Base64Utils.encode(data, 2);
    }

    @Override
    public String toString() {
        return "MXCustomMsg{" +
                "data=" + Arrays.toString(getData()) +
                '}';
    }
}
