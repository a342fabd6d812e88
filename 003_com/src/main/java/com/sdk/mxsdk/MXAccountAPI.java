/*
 * Account calls: log in with a user id and signature, log out, report a push token and ask whether
 * a user is online, each answering through a callback.
 */
package com.sdk.mxsdk;

/**
 * MXSdk api interface
 */
public interface MXAccountAPI extends IProguard {
    void login(String userId, String userSig, MXCallBack callBack);

    void logout(MXCallBack callBack);

    void reportPushToken(int dataId, int pushPlatform, String token, MXCallBack callBack);

    void queryUserIsOnline(String userId, MXValueCallBack<Boolean> valueCallBack);
}
