/*
 * Runs SDK setup once per process before any activity starts: it keeps the application in a static
 * field, initialises preferences, and calls the PackageUtils helpers. It also fills SdkConfig's
 * endpoints.
 */
package com.bravitor.account;

import android.app.Application;
import android.content.Context;

import com.dorrevik.impl.PluginApplication;
import com.u8.control.PackageUtils;
import com.u8.sdk.SdkConfig;
import com.bravitor.account.util.PreferenceUtils;

public class YDApplication extends PluginApplication {
    public static Application ydApplication;
    @Override
    public void onCreate() {
        super.onCreate();
        ydApplication=this;
        PreferenceUtils.initPreferenceUtils(this);
        PackageUtils.loadLibrary(this);
        // Must run before YDAccount.init, since getSdkSwitchParam reads ACTIONG_SDK_SWITCH.
        SdkConfig.initConfig(this);
        PackageUtils.initMiitHelper(this);


    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
}
