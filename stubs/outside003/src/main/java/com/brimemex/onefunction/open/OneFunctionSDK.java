// Stand-in for the OneFunction SDK (com.brimemex.onefunction.open.OneFunctionSDK), written from 003's
// callers: it keeps the configuration, the current role and the data-collection switch; the PC scan
// login has no scanner here and reports failure.
package com.brimemex.onefunction.open;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.brimemex.onefunction.open.bean.GameUserInfo;
import com.brimemex.onefunction.open.callback.IExtensionCallback;
import com.brimemex.onefunction.open.config.FunctionConfig;

public final class OneFunctionSDK {
    private static final String TAG = "OneFunctionSDK";
    private static FunctionConfig config;
    private static GameUserInfo userInfo;
    private static final ExtensionAPI EXTENSION = new ExtensionAPI();

    private OneFunctionSDK() {
    }

    public static void initConfig(Context context, FunctionConfig functionConfig) {
        config = functionConfig;
        Log.i(TAG, "initConfig app " + functionConfig.getAppId() + " channel " + functionConfig.getChannelId());
    }

    public static FunctionConfig getConfig() {
        return config;
    }

    public static void setGameUserInfo(Context context, GameUserInfo info) {
        userInfo = info;
        Log.i(TAG, "setGameUserInfo " + info);
    }

    public static GameUserInfo getGameUserInfo() {
        return userInfo;
    }

    public static ExtensionAPI extensionAPI() {
        return EXTENSION;
    }

    public static final class ExtensionAPI {
        private volatile boolean dataCollectEnabled = true;

        public void disableDataCollect(Context context) {
            dataCollectEnabled = false;
        }

        public void enableDataCollect(Context context) {
            dataCollectEnabled = true;
        }

        public boolean isDataCollectEnabled() {
            return dataCollectEnabled;
        }

        public void launchPCScanLogin(Activity activity, IExtensionCallback.IScanLoginCallback callback) {
            Log.i(TAG, "launchPCScanLogin: no scanner in this stand-in");
            callback.iScanLoginCallback(false);
        }
    }
}
