/*
 * Keeps the latest battery level and scale in static fields by listening for
 * ACTION_BATTERY_CHANGED. The receiver is registered in onCreate and unregistered in onDestroy,
 * and each broadcast overwrites both values.
 */
package com.tortatix.wulin.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.tortatix.wulin.module.core.ModuleBase;

public class BatteryModule extends ModuleBase {

    /**
     * Both stay 0 until the first broadcast; level over scale gives the charge, e.g. 45 of 100 is
     * 45%.
     */
    public static int current = 0;
    public static int total = 0;

    private BatteryReceiver receiver = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        receiver = new BatteryReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        activity.registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }

    private class BatteryReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            current = intent.getExtras().getInt("level");
            total = intent.getExtras().getInt("scale");
        }
    }
}
