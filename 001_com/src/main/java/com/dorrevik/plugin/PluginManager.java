/*
 * Single shared instance, created lazily through the holder class, that sends Application
 * lifecycle callbacks to its listeners and starts the event logger, activity lifecycle and ad
 * plugin managers. onAppAttachBaseContext must run before onAppCreate, since it builds the
 * listener list that onAppCreate walks.
 */
package com.dorrevik.plugin;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PluginManager {
    private Application application;
    private List<IApplicationListener> applicationListeners = new ArrayList<>();

    public static PluginManager getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        private static final PluginManager INSTANCE = new PluginManager();
    }

    public void onAppAttachBaseContext(Application app, Context base) {
        this.application = app;
        // Clearing first keeps a repeated call from registering a second TTAdApplication.
        applicationListeners.clear();
        applicationListeners.add(new TTAdApplication());
        for (IApplicationListener listener : applicationListeners) {
            listener.onAppAttachBaseContext(app, base);
        }
    }

    public void onAppCreate(Application application) {
        for (IApplicationListener listener : applicationListeners) {
            listener.onAppCreate(application);
        }
    }

    public void init(Context context) {
        EventLoggerPluginManager.getInstance().init(context);
        ActivityLifecyclePluginManager.getInstance().init(context);
        AdPluginManager.getInstance().init(context);
    }

    public Application getApplication() {
        return application;
    }
}
