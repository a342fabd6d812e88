package com.tortatix.push.base;

/** Result of turning push on with a push channel. */
public interface PushCallback {
    void openSuccess();

    void openFail(int errorCode);
}
