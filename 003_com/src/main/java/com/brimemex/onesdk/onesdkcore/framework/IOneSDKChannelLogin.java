package com.brimemex.onesdk.onesdkcore.framework;

/** Result of the OneSDK server login that follows a channel login. */
public interface IOneSDKChannelLogin {
    /** @param extraOne the server's extra data (JSON text), e.g. real-name state and age */
    void onOneSDKChannelLoginSucceed(String extraOne);

    void onOneSDKChannelLoginFailed(int errorCode, String msg);
}
