/*
 * Application for the game, built on OneSDKApplication. MultiDex is installed right after the base
 * context is attached, so classes in secondary dex files can be loaded.
 */
package com.brimemex.wlwz;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.brimemex.onesdk.onesdkcommon.onesdkapplication.OneSDKApplication;

public class UnityPlayerApplication extends OneSDKApplication {

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }
}
