/*
 * Stand-in for Xiaomi's GetApps install-referrer library (com.miui.referrer:homereferrer, not served by
 * the registry): only what AppsFlyer loads. There is no GetApps store on this device, so a connection
 * reports SERVICE_UNAVAILABLE.
 */
package com.miui.referrer.api;

/** Told how the connection to the GetApps referrer service went. */
public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
