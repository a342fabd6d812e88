/*
 * Listens for the connectivity broadcast through one shared receiver and fans each change out to
 * the observers. registerReceiver and unRegisterReceiver attach the single instance to the
 * application context at most once, while observers are added and removed independently; changes
 * reach observers only while the receiver is registered. Each broadcast is mapped to a NetworkType
 * by typeOf and sent as a disconnect for NETWORK_NO or a connect otherwise.
 */
package com.sdk.mxsdk.im.core.util.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

/** Watches connectivity changes and tells the registered observers the network type. */
public class NetStateChangeReceiver extends BroadcastReceiver {
    private static final NetStateChangeReceiver INSTANCE = new NetStateChangeReceiver();
    private static final List<NetStateChangeObserver> OBSERVERS = new ArrayList<>();
    /**
     * Guarded by the class lock like OBSERVERS; stops a second register from attaching the
     * receiver twice and keeps unregister from running when nothing is attached, where
     * unregisterReceiver would throw.
     */
    private static boolean registered;

    public static synchronized void registerReceiver(Context context) {
        if (!registered) {
            context.getApplicationContext().registerReceiver(INSTANCE, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            registered = true;
        }
    }

    public static synchronized void unRegisterReceiver(Context context) {
        if (registered && context != null) {
            context.getApplicationContext().unregisterReceiver(INSTANCE);
            registered = false;
        }
    }

    public static synchronized void registerObserver(NetStateChangeObserver observer) {
        // Null and duplicates are ignored, so an observer is called at most once per change.
        if (observer != null && !OBSERVERS.contains(observer)) OBSERVERS.add(observer);
    }

    public static synchronized void unRegisterObserver(NetStateChangeObserver observer) {
        OBSERVERS.remove(observer);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) return;
        NetworkType type = typeOf(context);
        List<NetStateChangeObserver> copy;
        synchronized (NetStateChangeReceiver.class) {
            // Snapshot under the lock so observers can register or unregister from their callbacks
            // without a ConcurrentModificationException, and callbacks run outside the lock.
            copy = new ArrayList<>(OBSERVERS);
        }
        for (NetStateChangeObserver o : copy) {
            if (type == NetworkType.NETWORK_NO) o.onNetDisconnected();
            else o.onNetConnected(type);
        }
    }

    static NetworkType typeOf(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No active network, or one not yet connected, counts as NETWORK_NO.
        if (info == null || !info.isConnected()) return NetworkType.NETWORK_NO;
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return NetworkType.NETWORK_WIFI;
        // Neither Wi-Fi nor mobile, e.g. Ethernet, is NETWORK_UNKNOWN; mobile goes on to the
        // subtype switch, where an unlisted subtype is unknown as well.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) return NetworkType.NETWORK_UNKNOWN;
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_NR: return NetworkType.NETWORK_5G;
            case TelephonyManager.NETWORK_TYPE_LTE: return NetworkType.NETWORK_4G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_0: return NetworkType.NETWORK_3G;
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA: return NetworkType.NETWORK_2G;
            default: return NetworkType.NETWORK_UNKNOWN;
        }
    }
}
