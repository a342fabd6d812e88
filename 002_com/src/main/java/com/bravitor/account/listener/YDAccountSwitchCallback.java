package com.bravitor.account.listener;

/** Told when the YD login screen signs in another account than the one signed in before. */
public interface YDAccountSwitchCallback {
    void callback(YDAccountModel accountInfo);
}
