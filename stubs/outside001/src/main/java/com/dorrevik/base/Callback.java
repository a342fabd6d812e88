/* Stand-in for the host base library that loads this SDK as a plug-in (the host is not part of this program). */
package com.dorrevik.base;

public interface Callback<T> {
    void onSuccess(T result);

    void onFailed(String message);

    void onCancel();
}
