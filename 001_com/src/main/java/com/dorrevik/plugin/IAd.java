package com.dorrevik.plugin;

import android.app.Activity;

import com.dorrevik.AdParams;
import com.dorrevik.AdUiConfig;

/**
 * An ad platform's plug-in (e.g. TTAdImpl). AdPluginManager keeps one per platform id and the loaders
 * pick it by getPlatform(); results go back through AdPluginManager's callbacks.
 */
public interface IAd extends ISdkPlugin {
    int getPlatform();

    void loadAd(Activity activity, AdUnitConfigTO.Config config);

    void showAd(Activity activity, AdParams adParams);

    void loadInterstitialAd(Activity activity, AdUnitConfigTO.Config config, AdUiConfig uiConfig);

    void showInterstitialAd(Activity activity, AdParams adParams);
}
