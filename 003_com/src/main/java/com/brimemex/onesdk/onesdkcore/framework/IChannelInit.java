package com.brimemex.onesdk.onesdkcore.framework;

/** A channel's init result, reported to OneSDKChannelBase. */
public interface IChannelInit {
    void onChannelInitSucceed();

    void onChannelInitFail(String msg);
}
