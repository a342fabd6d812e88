/*
 * Forwards Application startup to the registered ProxyApplication instances in insertion order.
 * onAppAttachBaseContext calls each proxy, then forces the app's onCreate through
 * FakeInstrumentation while still inside attachBaseContext. onAppCreate forwards only inside that
 * forced call, which it detects from the stack. As a result, the framework's later onCreate
 * forwards nothing and each proxy receives onAppCreate once. With no proxies, both methods return
 * at once.
 */
package com.dorrevik.promotion;

import android.app.Application;
import android.content.Context;

import com.dorrevik.promotion.PluginApplication.ProxyApplication;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Application.onAttachBaseContext , Application.onCreate 回调到PluginApplication,
 * PluginApplication遍历proxyApp的 onAppAttachBaseContext 和 onAppCreate
 */
class ProxyAppStartup {

    private Set<ProxyApplication> proxyApps;

    /**
     * The set is created lazily; LinkedHashSet keeps insertion order and ignores a proxy that is
     * added twice.
     */
    private void addProxyApp(ProxyApplication proxyApp) {
        if (proxyApps == null) {
            proxyApps = new LinkedHashSet<>();
        }
        proxyApps.add(proxyApp);
    }

    private boolean hasProxyApp() {
        return proxyApps != null && !proxyApps.isEmpty();
    }

    /*========单例========*/
    public static ProxyAppStartup getInstance() {
        return Holder.INSTANCE;
    }

    private static class Holder {
        static ProxyAppStartup INSTANCE = new ProxyAppStartup();
    }

    private ProxyAppStartup() {

    }

    public void onAppAttachBaseContext(Application app, Context base) {
        if (!hasProxyApp()) {
            return;
        }
        for (ProxyApplication proxyApp : proxyApps) {
            proxyApp.onAppAttachBaseContext(app, base);
        }

        FakeInstrumentation.callApplicationOnCreate(app);

    }

    public void onAppCreate(Application app) {
        if (!hasProxyApp()) {
            return;
        }

        if (!FakeInstrumentation.isFromFakeInstrumentation()) {
            return;
        }

        for (ProxyApplication proxyApp : proxyApps) {
            proxyApp.onAppCreate(app);
        }

    }
}
