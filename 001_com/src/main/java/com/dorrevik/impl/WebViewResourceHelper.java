package com.dorrevik.impl;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import com.qihoo360.replugin.RePlugin;

import java.lang.reflect.Method;

/**
 * A WebView created with the plug-in's context needs the WebView provider's resources in the
 * plug-in's AssetManager; in a host they are added once here. Outside a host the app's own
 * resources already reach them.
 */
public class WebViewResourceHelper {
    private static boolean sAdded;

    public static synchronized void addChromeResourceIfNeeded(Context context) {
        if (sAdded || context == null || !RePlugin.isHostInitialized() || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        try {
            PackageInfo provider = WebView.getCurrentWebViewPackage();
            if (provider == null || provider.applicationInfo == null) {
                return;
            }
            AssetManager assets = context.getResources().getAssets();
            Method addAssetPath = AssetManager.class.getMethod("addAssetPath", String.class);
            addAssetPath.invoke(assets, provider.applicationInfo.sourceDir);
            sAdded = true;
        } catch (Exception e) {
            Log.w("WebViewResourceHelper", "addChromeResource failed: " + e);
        }
    }
}
