package com.quicksdk.apiadapter.dorrevik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dorrevik.impl.Dorrevik;
import com.quicksdk.apiadapter.IActivityAdapter;

/**
 * The channel's activity adapter: QuickSDK hands it the game activity's lifecycle, which goes on to the
 * channel SDK once it is initialised. It also keeps the context that getResId looks resources up in.
 */
public class ActivityAdapter implements IActivityAdapter {
    public static final String TAG = "channel.dorrevik";
    private static Context sContext;
    private Activity activity;

    private static class Holder {
        private static final ActivityAdapter INSTANCE = new ActivityAdapter();
    }

    public static ActivityAdapter getInstance() {
        return Holder.INSTANCE;
    }

    /** The id of resource name of the given type in the app's package, or 0 before onCreate or when absent. */
    public static int getResId(String name, String type) {
        if (sContext == null) {
            Log.e(TAG, "getResId before onCreate: " + type + "/" + name);
            return 0;
        }
        return sContext.getResources().getIdentifier(name, type, sContext.getPackageName());
    }

    @Override
    public void onCreate(Activity activity) {
        sContext = activity.getApplicationContext();
        this.activity = activity;
    }

    @Override
    public void onStart(Activity activity) {
        if (Dorrevik.getInstance() != null) Dorrevik.getInstance().onStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        if (Dorrevik.getInstance() != null) Dorrevik.getInstance().onRestart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        if (Dorrevik.getInstance() != null) Dorrevik.getInstance().resume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        if (Dorrevik.getInstance() != null) Dorrevik.getInstance().pause();
    }

    @Override
    public void onStop(Activity activity) {
        if (Dorrevik.getInstance() != null) Dorrevik.getInstance().onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        if (Dorrevik.getInstance() != null) Dorrevik.getInstance().destroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (Dorrevik.getInstance() != null) Dorrevik.getInstance().onNewIntent(activity, intent);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (Dorrevik.getInstance() != null) Dorrevik.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }
}
