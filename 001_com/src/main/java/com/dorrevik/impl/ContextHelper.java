/*
 * Picks a Context for code that may run in a RePlugin plugin or in the host. getHostContext tries
 * the host context, then the given default, then the plugin context. getPluginContext tries the
 * same three in mirror order. Either may still return null.
 */
package com.dorrevik.impl;

import android.content.Context;

import com.qihoo360.replugin.RePlugin;

public class ContextHelper {
    private ContextHelper() {
    }

    public static Context getHostContext(Context defaultContext) {
        Context hostContext = RePlugin.getHostContext();
        if (hostContext != null) {
            return hostContext;
        }
        if (defaultContext != null){
            return defaultContext;
        }
        return RePlugin.getPluginContext();
    }

    public static Context getPluginContext(Context defaultContext) {
        Context pluginContext = RePlugin.getPluginContext();
        if (pluginContext != null) {
            return pluginContext;
        }
        if (defaultContext != null){
            return defaultContext;
        }
        return RePlugin.getHostContext();
    }
}
