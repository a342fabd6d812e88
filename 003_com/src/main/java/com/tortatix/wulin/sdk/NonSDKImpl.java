/*
 * BaseSDK variant that needs no channel: init stores the three callbacks and reports success at
 * once, login reports a fixed user id and token, and logout reports success, all synchronously on
 * the caller's thread. init must run before login or logout.
 */
package com.tortatix.wulin.sdk;

import com.tortatix.wulin.sdk.core.BaseSDK;
import com.tortatix.wulin.sdk.core.ISDK;

public class NonSDKImpl extends BaseSDK {
    private ISDKInitCallback initCallback = null;
    private ISDKLoginCallback loginCallback = null;
    private ISDKLogoutCallback logoutCallback = null;

    @Override
    public void init(ISDK.ISDKInitCallback initCallback, ISDK.ISDKLoginCallback loginCallback, ISDK.ISDKLogoutCallback logoutCallback) {
        this.initCallback = initCallback;
        this.loginCallback = loginCallback;
        this.logoutCallback = logoutCallback;
        initCallback.onInitSucceed();
    }

    @Override
    public void login() {
        loginCallback.onLoginSucceed("1_2770552", "1_2770552");
    }

    @Override
    public void logout() {
        logoutCallback.onLogoutSucceed();
    }
}
