/*
 * Callback for operations that either succeed with a typed value or fail with a code and message.
 */
package com.sdk.mxsdk.im.core.callback;

public interface IMValueCallBack<T> {
    void onSuccess(T value);

    void onError(int code, String msg);
}
