/*
 * Hands the application's two startup hooks, attaching the base context and then creation, to the
 * shared PluginManager in that order, each right after the superclass call.
 */
package com.dorrevik.impl;

import android.app.Application;
import android.content.Context;

import com.dorrevik.plugin.PluginManager;

public class PluginApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        PluginManager.getInstance().onAppAttachBaseContext(this,base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        PluginManager.getInstance().onAppCreate(this);
    }
}
