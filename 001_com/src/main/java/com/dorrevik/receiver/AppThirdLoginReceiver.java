/*
 * Broadcast receiver that passes an intent to its listener only when the intent's action equals
 * the configured action; set the action and the listener before broadcasts arrive.
 */
package com.dorrevik.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class AppThirdLoginReceiver extends BroadcastReceiver {

    private String action;


    public void setAction(String action) {
        this.action = action;
    }

    public void setReceiveListener(OnReceiveData onReceiveData) {
        this.onReceiveData = onReceiveData;
    }

    private OnReceiveData onReceiveData;

    @Override
    public void onReceive(Context context, Intent intent) {

        // TextUtils.equals treats two nulls as equal, so with no action set, intents that carry no
        // action are passed on.
        if (intent != null && TextUtils.equals(action, intent.getAction())) {
            if (onReceiveData != null) {
                onReceiveData.received(intent);
            }
        }
    }

    public interface OnReceiveData {
        void received(Intent data);
    }
}
