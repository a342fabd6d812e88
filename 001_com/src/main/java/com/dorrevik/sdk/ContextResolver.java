package com.dorrevik.sdk;

import android.content.Context;

import com.qihoo360.replugin.RePlugin;

public class ContextResolver {
    /**
     * Tries RePlugin.getPluginContext() first, then the given context, then RePlugin.getHostContext(). The result can still be null if
     * all three are null.
     */
    public static Context getPluginContext(Context context) {
        Context ctx = RePlugin.getPluginContext();
        if (ctx != null) { return ctx; }
        if (context != null) { return context; }
        return RePlugin.getHostContext();
    }

    /**
     * Same chain in the opposite order: RePlugin.getHostContext() first and RePlugin.getPluginContext() last.
     */
    public static Context getHostContext(Context context) {
        Context ctx = RePlugin.getHostContext();
        if (ctx != null) { return ctx; }
        if (context != null) { return context; }
        return RePlugin.getPluginContext();
    }
}
