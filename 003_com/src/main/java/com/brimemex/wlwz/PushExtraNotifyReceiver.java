/*
 * Receives push broadcasts and only logs them. For the action made of the app's package name plus
 * ".intent.action.PERFECT_PUSH_ARRIVED_NOTIFY_EXTRA", it logs the "extra" string when that is not
 * empty; other actions get only the first log line.
 */
package com.brimemex.wlwz;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

public class PushExtraNotifyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e("PERFECT_PUSH", "[" + context.getPackageName() + "] PushExtraNotifyReceiver onReceive()");
        if (TextUtils.equals(context.getApplicationContext().getPackageName() + ".intent.action.PERFECT_PUSH_ARRIVED_NOTIFY_EXTRA", intent.getAction())) {
            if (!TextUtils.isEmpty(intent.getStringExtra("extra"))) {
                Log.e("PERFECT_PUSH", "[" + context.getPackageName() + "] PushExtraNotifyReceiver Received Extra Data: " + intent.getStringExtra("extra"));
            }
        }
    }
}
