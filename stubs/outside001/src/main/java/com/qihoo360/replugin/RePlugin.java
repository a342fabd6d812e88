/*
 * Stand-in for RePlugin's plug-in library (the plug-in framework's host is not part of this program). It
 * reports that no plug-in host is running, so the SDK takes its standalone paths: plain intents, contexts
 * and class loaders of the app itself.
 */
package com.qihoo360.replugin;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.qihoo360.replugin.model.PluginInfo;

public class RePlugin {
    private RePlugin() {
    }

    public static boolean isHostInitialized() {
        return false;
    }

    public static boolean isPluginInstalled(String pluginName) {
        return false;
    }

    /** No host: there is no host context. */
    public static Context getHostContext() {
        return null;
    }

    /** No host: there is no separate plug-in context. */
    public static Context getPluginContext() {
        return null;
    }

    public static ClassLoader getHostClassLoader() {
        return RePlugin.class.getClassLoader();
    }

    public static Intent createIntent(String pluginName, String className) {
        return new Intent().setComponent(new ComponentName(pluginName, className));
    }

    public static boolean startActivity(Context context, Intent intent) {
        context.startActivity(intent);
        return true;
    }

    public static boolean startActivityForResult(Activity activity, Intent intent, int requestCode) {
        activity.startActivityForResult(intent, requestCode);
        return true;
    }

    /** No plug-in is installed without a host. */
    public static PluginInfo getPluginInfo(String pluginName) {
        return null;
    }

    public static Resources fetchResources(String pluginName) {
        return null;
    }

    public static ClassLoader fetchClassLoader(String pluginName) {
        return null;
    }

    public static int fetchResourceIdByName(String pluginName, String typeAndName) {
        return 0;
    }
}
