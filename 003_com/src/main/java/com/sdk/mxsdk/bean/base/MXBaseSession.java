package com.sdk.mxsdk.bean.base;

import com.brimemex.google.gson.annotations.Expose;
import com.brimemex.google.gson.annotations.SerializedName;

/** What every session has: the peer (or group) id, the session type and the last update time. */
public class MXBaseSession {
    @SerializedName("to")
    @Expose
    protected String to;

    @SerializedName("type")
    @Expose
    protected int type;

    @SerializedName("updateTime")
    @Expose
    protected long updateTime;

    public String getTo() {
        return to;
    }

    public int getType() {
        return type;
    }

    public long getUpdateTime() {
        return updateTime;
    }
}
