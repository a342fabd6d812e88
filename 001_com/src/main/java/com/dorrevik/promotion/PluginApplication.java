/*
 * Application base that hands both startup callbacks to the ProxyAppStartup singleton, running the
 * superclass step first in each.
 */
package com.dorrevik.promotion;

import android.app.Application;
import android.content.Context;

import com.dorrevik.util.reflection.Reflection;

/**
 * 本类是为了在宿主app的Application onAttachBaseContext 和 onCreate时拦截，
 * 以便使插件中的application也能经历相对应的移动
 */
public class PluginApplication extends Application {

    static public interface ProxyApplication {
        public void onAppAttachBaseContext(Application app, Context base);

        public void onAppCreate(Application app);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Reflection.unseal runs before the hand-off, so it comes ahead of ProxyAppStartup's
        // reflective access to ActivityThread.
        Reflection.unseal(base);
        ProxyAppStartup.getInstance().onAppAttachBaseContext(this, base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Also reached when ProxyAppStartup forces onCreate from attachBaseContext, so this method
        // can run twice per launch.
        ProxyAppStartup.getInstance().onAppCreate(this);

    }
}
