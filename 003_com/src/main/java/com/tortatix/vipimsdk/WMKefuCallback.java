/*
 * Completion callback: onSuccess with no value, or onFail with an error code and text.
 */
package com.tortatix.vipimsdk;

public interface WMKefuCallback {
    void onSuccess();

    void onFail(int errorCode, String errorDesc);
}
