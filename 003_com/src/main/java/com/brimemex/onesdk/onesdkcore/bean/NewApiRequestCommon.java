package com.brimemex.onesdk.onesdkcore.bean;

/** Fields every OneSDK request carries; RequestSender sends the object as JSON. */
public class NewApiRequestCommon {
    private int appId;
    private int channelId;
    private long t;

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    public void setT(long t) {
        this.t = t;
    }

    public int getAppId() {
        return appId;
    }

    public int getChannelId() {
        return channelId;
    }
}
