package com.dorrevik.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.qihoo360.replugin.RePlugin;

/**
 * Builds an intent for an SDK activity through RePlugin and falls back to a plain explicit intent.
 * start and startForResult launch it the way it was created.
 */
public class IntentBuilder {
    private Context context;
    private Intent intent;
    private boolean standalone;

    private IntentBuilder(Context context, Intent intent, boolean standalone) {
        this.context = context;
        this.intent = intent;
        this.standalone = standalone;
    }

    /**
     * When RePlugin.isHostInitialized() is false or RePlugin.createIntent returns null, the builder is standalone and targets
     * activityClass directly on the given context.
     */
    public static IntentBuilder create(Context context, Class<? extends Activity> activityClass) {
        boolean standalone = false;
        Intent intent = null;
        if (RePlugin.isHostInitialized()) {
            intent = RePlugin.createIntent("downjoyimpl", activityClass.getName());
        }
        if (intent == null) {
            standalone = true;
            intent = new Intent(context, activityClass);
        }
        Log.d("sdkplugin", "IntentBuilder standalone=" + standalone + " for " + activityClass.getName());
        return new IntentBuilder(context, intent, standalone);
    }

    public Intent getIntent() {
        return intent;
    }

    /**
     * The launch path always matches how the intent was made: startActivity for standalone, RePlugin.startActivity
     * otherwise.
     */
    public void start() {
        if (standalone) {
            context.startActivity(intent);
        } else {
            RePlugin.startActivity(context, intent);
        }
    }

    /**
     * On the standalone path the result arrives in the given activity's onActivityResult.
     */
    public void startForResult(Activity activity, int requestCode) {
        if (standalone) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            RePlugin.startActivityForResult(activity, intent, requestCode);
        }
    }
}
