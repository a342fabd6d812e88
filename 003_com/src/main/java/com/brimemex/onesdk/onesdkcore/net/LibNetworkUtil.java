/*
 * Keeps one process-wide instance and reports the type of the active, connected network as a
 * ConnectivityManager constant. It returns -1 when the service is missing, no network is active,
 * or the active one is not yet connected.
 */
package com.brimemex.onesdk.onesdkcore.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Network state for the OneSDK requests. */
public final class LibNetworkUtil {
    private static LibNetworkUtil instance;
    private final Context context;

    private LibNetworkUtil(Context context) {
        // The application context is kept when there is one, so the singleton does not hold an
        // activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized LibNetworkUtil getInstance(Context context) {
        // Only the first caller's context is used; later contexts are ignored.
        if (instance == null) {
            instance = new LibNetworkUtil(context);
        }
        return instance;
    }

    /** The ConnectivityManager type of the connected network, or -1 when there is none. */
    public int getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return -1;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType();
    }
}
