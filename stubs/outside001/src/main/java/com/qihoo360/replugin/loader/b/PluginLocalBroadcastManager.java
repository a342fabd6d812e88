/*
 * Stand-in for RePlugin's bridge to the host's LocalBroadcastManager: without a host it is the app's own
 * support LocalBroadcastManager.
 */
package com.qihoo360.replugin.loader.b;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public class PluginLocalBroadcastManager {
    private PluginLocalBroadcastManager() {
    }

    public static Object getInstance(Context context) {
        return LocalBroadcastManager.getInstance(context);
    }

    public static void registerReceiver(Object manager, BroadcastReceiver receiver, IntentFilter filter) {
        ((LocalBroadcastManager) manager).registerReceiver(receiver, filter);
    }

    public static void unregisterReceiver(Object manager, BroadcastReceiver receiver) {
        ((LocalBroadcastManager) manager).unregisterReceiver(receiver);
    }

    public static boolean sendBroadcast(Object manager, Intent intent) {
        return ((LocalBroadcastManager) manager).sendBroadcast(intent);
    }
}
