package com.bravitor.account;

/**
 * What the game implements to hear from YDAccount: init, login (a JSON text with uid, key,
 * openId, token ... or, on failure, code and msg), real-name information, pay results and
 * account switches / logouts.
 */
public interface YDCallBack {
    void onInitResult(String result);

    void onSwitchAccount();

    void onLoginResult(String json);

    void onAuthenticationInfo(String info);

    void onPayResult(String result);
}
