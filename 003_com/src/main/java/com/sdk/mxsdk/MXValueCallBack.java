package com.sdk.mxsdk;

/** A result with a value, or an error code and message. */
public interface MXValueCallBack<T> extends IProguard {
    void onSuccess(T value);

    void onError(int errorCode, String errorMessage);
}
