/*
 * Callback that receives one result as an untyped Object.
 */
package com.dorrevik.sdk;

public interface ResultCallback {
    void onResult(Object content);
}
