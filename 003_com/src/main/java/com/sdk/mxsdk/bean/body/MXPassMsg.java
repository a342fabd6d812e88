package com.sdk.mxsdk.bean.body;

import com.brimemex.google.gson.annotations.Expose;
import com.brimemex.google.gson.annotations.SerializedName;

/** A pass-through body: bytes for the receiving app, shown to nobody. */
public class MXPassMsg {
    @SerializedName("data")
    @Expose
    private byte[] data;

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
