/*
 * Creates an Intent for an activity and launches it through RePlugin or through plain Android
 * calls. create fixes the mode once: when the RePlugin host is initialized and returns an intent
 * for the "downjoyimpl" plugin, RePlugin launches it; otherwise a plain explicit Intent is used.
 * intent() lets callers add extras before starting.
 */
package com.dorrevik.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.qihoo360.replugin.RePlugin;

public class IntentBuilder {
    private Intent intent;
    private Context context;
    /**
     * True only when the intent came from new Intent, so both start methods bypass RePlugin.
     */
    private boolean standalone = false;

    private IntentBuilder(Context context, Intent intent, boolean standalone) {
        this.context = context;
        this.intent = intent;
        this.standalone = standalone;
    }

    public static IntentBuilder create(Context context, Class<? extends Activity> activity) {
        Intent intent = null;
        if (RePlugin.isHostInitialized()) {
            intent = RePlugin.createIntent("downjoyimpl", activity.getName());
        }
        boolean standalone = false;
        // Also covers an initialized host whose createIntent returned null.
        if (intent == null) {
            standalone = true;
            intent = new Intent(context, activity);
        }
        Log.d("sdkplugin", "IntentBuilder standalone=" + standalone + " for " + activity.getName());
        return new IntentBuilder(context, intent, standalone);
    }

    public Intent intent() {
        return intent;
    }

    public void startActivity() {
        if (standalone) {
            context.startActivity(intent);
        } else {
            RePlugin.startActivity(context, intent);
        }
    }

    public void startActivityForResult(Activity activity, int requestCode) {
        if (standalone) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            RePlugin.startActivityForResult(activity, intent, requestCode);
        }
    }
}
