/*
 * Entry point of the share library, held as the single enum constant INSTANCE. init must run
 * first. It checks its arguments, loads a config file named from the appId through ShareConfigImpl
 * (built with the appKey), and hands the result to ShareCore. share then validates an action,
 * passes it to ShareManager and starts OneShareActivity. The remaining two methods delegate
 * straight to the Bilibili initializer and to AppInstallChecker.
 */
package com.brimemex.oneshare.open;

import android.content.Context;
import android.text.TextUtils;

import com.brimemex.oneshare.bilibili.BiliShareInitializer;
import com.brimemex.oneshare.config.ShareConfig;
import com.brimemex.oneshare.config.ShareConfigImpl;
import com.brimemex.oneshare.core.OneShareActivity;
import com.brimemex.oneshare.core.ShareCore;
import com.brimemex.oneshare.core.ShareManager;
import com.brimemex.oneshare.util.AppInstallChecker;
import com.brimemex.oneshare.util.ShareError;
import com.brimemex.oneshare.util.ShareLog;

/**
 * @Description 分享库入口类
 */

public enum OneShareAPI {

    INSTANCE;

    private static final String TAG = "OneShareAPI";
    /**
     * Format for the config file name, where %1s inserts the appId; appId "1001" gives
     * "_1001_share.config".
     */
    private static final String SUFFIX_CONFIG_NAME = "_%1s_share.config";

    /**
     *
     * 分享库初始化
     * @param appId appId
     * @param appKey appKey
     * @param callback 回调
     * @param context 安卓Context
     */
    public void init(Context context, String appId, String appKey, IShareInitCallback callback) {
        // Logging is set up before the argument checks so their messages can be printed.
        ShareLog.init();
        ShareLog.print(TAG, "Share SDK version: 1.4.1");

        if (context == null) {
            ShareLog.print(TAG, "activity is null!");
            throw new NullPointerException("activity is null!");
        }
        // Empty and null ids are rejected alike, raising NullPointerException before any config is
        // read.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            ShareLog.print(TAG, "appId or appKey is null!");
            throw new NullPointerException("appId or appKey is null!");
        }
        ShareConfig shareConfig = new ShareConfigImpl(context, appKey);

        String configName = String.format(SUFFIX_CONFIG_NAME, appId);
        try {
            shareConfig.load(configName);
            ShareCore.setConfig(shareConfig.getConfig());
            // ShareCore receives the config even when it is null, but in that case, with no
            // exception thrown, neither callback is called.
            if (shareConfig.getConfig() != null && callback != null) callback.onInitSucceed();
        } catch (Exception e) {
            e.printStackTrace();
            ShareLog.print(TAG, "OneShare init error");
            // Any exception from loading or storing the config is caught here and reported through
            // onInitFailed instead of reaching the caller.
            if (callback != null) callback.onInitFailed("OneShare init error");
        }
    }

    /**
     * Bilibili分享初始化
     * @param appId appId
     * @param appKey appKey
     */
    public void initBiliShare(String appId, String appKey) {
        BiliShareInitializer.init(appId, appKey);
    }


    /**
     * 判断当前app是否安装了第三方，比如微信、V信
     * @param platformId			平台id
     * @param context				安卓Context
     */
    public boolean isThirdAppInstalled(int platformId, Context context) {
        return AppInstallChecker.isInstalled(platformId, context);
    }

    /**
     * 分享
     * @param action 分享动作
     * @param context Context
     */
    public void share(ShareAction action, Context context) {
        if (context == null) {
            ShareLog.print(TAG, "context is null!");
            throw new NullPointerException("context is null!");
        }
        if (action == null) {
            ShareLog.print(TAG, "action is null!");
            throw new NullPointerException("action is null!");
        }

        // Content type 101 requires text. With empty or null text, the callback, if set, gets both
        // failure calls with the same empty-text error, and nothing is dispatched.
        if (action.getContentType() == 101) {
            if (TextUtils.isEmpty(action.getText())) {
                if (action.getCallBack() != null) {
                    action.getCallBack().onShareFailed(action.getPlatformId(), ShareError.ERROR_MESSAGE_EMPTY_TEXT);
                    action.getCallBack().onShareFailedWithCode(action.getPlatformId(),
                            ShareError.ERROR_CODE_EMPTY_TEXT, ShareError.ERROR_MESSAGE_EMPTY_TEXT);
                }
                return;
            }
        }

        // Exceptions from building the action's string are swallowed, so logging cannot stop the
        // share.
        try {
            ShareLog.print(TAG, "action:" + action.toString());
        } catch (Exception e) {
            e.getMessage();
        }
        // The action is handed to ShareManager before OneShareActivity is started with the
        // caller's context.
        ShareManager.INSTANCE.dispatch(action);
        OneShareActivity.actionStart(context);
    }

}
