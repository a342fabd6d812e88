package com.sdk.mxsdk;

/**
 * sdk callback interface ,use for return `success` or `failed` message
 */
public interface MXCallBack extends IProguard {
    /**
     * Carries no payload; MXValueCallBack is used where a result value is needed.
     */
    void onSuccess();

    void onError(int errorCode, String errorMessage);
}
