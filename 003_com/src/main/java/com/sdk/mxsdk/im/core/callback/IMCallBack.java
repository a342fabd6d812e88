/*
 * Callback for operations that report only success, or an error code with a message.
 */
package com.sdk.mxsdk.im.core.callback;

import com.sdk.mxsdk.IProguard;

public interface IMCallBack extends IProguard {
    void onSuccess();

    void onError(int code, String msg);
}
