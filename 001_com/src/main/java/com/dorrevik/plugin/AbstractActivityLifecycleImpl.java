/*
 * Serves as a base class for activity lifecycle listeners. It keeps no state and does nothing, so
 * an override need not call super.
 */
package com.dorrevik.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

/** Every lifecycle callback does nothing, so an implementation overrides only the ones it needs. */
public abstract class AbstractActivityLifecycleImpl implements IActivityLifecycle {
    /**
     * Unlike the other callbacks, this one receives a Context rather than an Activity; the default
     * ignores it.
     */
    @Override
    public void init(Context context) {
    }

    @Override
    public void onCreate(Activity activity) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onRestart(Activity activity) {
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
    }

    /**
     * With the empty default, a subclass that does not override this ignores activity results.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
    }
}
