/*
 * Listener for NetStateChangeReceiver: told the new type on connect, or told of a disconnect.
 */
package com.sdk.mxsdk.im.core.util.network;

public interface NetStateChangeObserver {
    void onNetConnected(NetworkType type);

    void onNetDisconnected();
}
