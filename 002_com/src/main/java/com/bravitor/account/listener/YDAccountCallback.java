package com.bravitor.account.listener;

/**
 * Result of a YD account screen (LoginSDKActivity). loginOrReg is 0 for a login, 1 for a
 * registration; onResult carries the real-name information as JSON text.
 */
public interface YDAccountCallback {
    void onSuccess(int loginOrReg, YDAccountModel accountInfo);

    void onCancel();

    void onError(int loginOrReg, int error, String msg);

    void onResult(String msg);
}
