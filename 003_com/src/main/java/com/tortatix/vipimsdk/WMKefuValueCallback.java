/*
 * Like WMKefuCallback, but onSuccess delivers a result of type T.
 */
package com.tortatix.vipimsdk;

public interface WMKefuValueCallback<T> {
    void onSuccess(T value);

    void onFail(int errorCode, String errorDesc);
}
