/*
 * Network kinds reported to NetStateChangeObserver; NETWORK_NO marks no connection.
 */
package com.sdk.mxsdk.im.core.util.network;

public enum NetworkType {
    NETWORK_WIFI,
    NETWORK_5G,
    NETWORK_4G,
    NETWORK_3G,
    NETWORK_2G,
    NETWORK_UNKNOWN,
    NETWORK_NO
}
