/*
 * The Application base for the OneSDK: it keeps a static reference to itself once onCreate has
 * run.
 */
package com.brimemex.onesdk.onesdkcommon.onesdkapplication;

import android.app.Application;

import com.brimemex.onesdk.onesdkcore.util.LogUtil;

/** The OneSDK's Application base: the game's Application extends it. */
public class OneSDKApplication extends Application {
    private static OneSDKApplication instance;

    /**
     * Returns null until the Application's onCreate has run.
     */
    public static OneSDKApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        LogUtil.d("OneSDKApplication", "onCreate " + getPackageName());
    }
}
