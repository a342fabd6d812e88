package com.brimemex.onesdk.onesdkcore.framework;

/** A channel's login progress: first the channel's own login, then the OneSDK server login. */
public interface IChannelLogin {
    void onCommonChannelLoginSucceed();

    void onCommonChannelLoginFail(int code, String msg);

    void onCommonChannelLoginCancelled();

    void onOneSDKLoginSucceed();

    void onOneSDKLoginFail(int code, String msg);
}
