/*
 * Entry point that validates the caller's identifiers and keeps them in static fields. It then
 * creates an instance that sets up resources and HTTP helpers and asks BusinessContext to check
 * the login. That instance waits in tmpInstance until the login callback fires; the callback is
 * posted to the main thread, promotes the instance to the one returned by getInstance, and then
 * forwards the result to the caller. Pay checks, pay reports, real-name commits and online-time
 * uploads all go through businessContext and are refused while it is null, as after logout.
 */
package com.dorrevik.antiaddiction;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;

import com.dorrevik.antiaddiction.data.InitTO;
import com.dorrevik.antiaddiction.net.ApiHelper;
import com.dorrevik.antiaddiction.net.IHttpExecutor;
import com.dorrevik.antiaddiction.state.BusinessContext;
import com.dorrevik.antiaddiction.util.HttpHelper;
import com.dorrevik.antiaddiction.util.LogUtil;
import com.dorrevik.antiaddiction.util.Resource;

public class AntiAddictionSdk {
    public static final int VERSION_CODE = 1210;
    private static String appId;
    private static String businessId;
    private static String channelId;
    private static String channelName;
    private static Context pluginContext;
    private static LayoutInflater sInflater;
    private static AntiAddictionSdk sInstance;
    private static String sourceUid;
    /**
     * Holds the instance built by init until its login result arrives; until then getInstance
     * keeps returning the previous instance, or null.
     */
    private static AntiAddictionSdk tmpInstance;
    private static String userType;
    private Activity activity;
    private BusinessContext businessContext;
    private CheckLoginCallback checkLoginCallback;
    private OnTickListener onTickListener;
    private RealNameInfo realNameInfo;

    /**
     * The identifiers are written to the static fields before internalInit, so the static getters
     * already return them while the login check runs.
     */
    private AntiAddictionSdk(Activity activity, String businessId, String appId, String channelId, String channelName, String sourceUid, String userType, RealNameInfo realNameInfo, CheckLoginCallback checkLoginCallback) {
        AntiAddictionSdk.appId = appId;
        AntiAddictionSdk.channelId = channelId;
        AntiAddictionSdk.businessId = businessId;
        AntiAddictionSdk.channelName = channelName;
        AntiAddictionSdk.sourceUid = sourceUid;
        AntiAddictionSdk.userType = userType;
        this.activity = activity;
        this.checkLoginCallback = checkLoginCallback;
        this.realNameInfo = realNameInfo;
        LogUtil.checkDebug(activity);
        internalInit();
    }

    /**
     * Checks run in order and stop at the first failure, reporting code 198 with a message naming
     * the empty field; with a null listener nothing is created and only a log line is written.
     */
    public static void init(Activity activity, String businessId, String appId, String channelId, String channelName, String sourceUid, String userType, RealNameInfo realNameInfo, @NonNull final CheckLoginCallback listener) {
        if (listener == null) {
            Log.e("aaSdk", "CheckLoginCallback cannot be null");
        } else if (TextUtils.isEmpty(businessId)) {
            listener.callback(198, "businessId不能为空");
        } else if (TextUtils.isEmpty(appId)) {
            listener.callback(198, "appId不能为空");
        } else if (TextUtils.isEmpty(sourceUid)) {
            listener.callback(198, "uid不能为空");
        } else {
            if (TextUtils.isEmpty(channelId)) {
                // An empty channel id defaults to "0" instead of being refused.
                channelId = "0";
            }
            tmpInstance = new AntiAddictionSdk(activity, businessId, appId, channelId, channelName, sourceUid, userType, realNameInfo, new CheckLoginCallback() {
                public void callback(final int code, final String msg) {
                    // Posting to the main looper means the caller's callback always runs on the UI
                    // thread, whichever thread the login check answers on.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            // Promotion happens whatever the code, so an instance whose login was
                            // refused still becomes current. If a second init replaced tmpInstance
                            // first, the newer one is promoted; afterwards tmpInstance is null and
                            // later callbacks only forward the result.
                            if (AntiAddictionSdk.tmpInstance != null) {
                                AntiAddictionSdk.sInstance = AntiAddictionSdk.tmpInstance;
                                AntiAddictionSdk.tmpInstance = null;
                            }
                            listener.callback(code, msg);
                        }
                    });
                }
            });
        }
    }

    public static String getAppId() {
        return appId;
    }

    public static String getChannelId() {
        return channelId;
    }

    public static AntiAddictionSdk getInstance() {
        return sInstance;
    }

    public static String getBusinessId() {
        return businessId;
    }

    public static String getChannelName() {
        return channelName;
    }

    public static String getSourceUid() {
        return sourceUid;
    }

    public static String getUserType() {
        return userType;
    }

    /**
     * Resources and the API helper are initialised before BusinessContext is created and the login
     * check starts, all with the context chosen by getContext.
     */
    private void internalInit() {
        Resource.init(getContext());
        ApiHelper.init(getContext());
        this.businessContext = BusinessContext.init(this.activity, this.checkLoginCallback);
        this.businessContext.checkLogin(this.realNameInfo);
    }

    /**
     * Returns true and logs the action name when businessContext is null, which includes after
     * logout; the callback-taking methods then answer with code 199.
     */
    private boolean notInit(String action) {
        if (this.businessContext != null) {
            return false;
        }
        Log.e("daa", action + ":sdk未初始化、已注销或数据异常");
        return true;
    }

    public void checkPay(Activity activity, float amount, @NonNull CheckPayCallback callback) {
        if (notInit("checkPay")) {
            callback.callback(199, "sdk未初始化、已注销或数据异常");
        } else {
            this.businessContext.checkPay(activity, amount, callback);
        }
    }

    public void reportPay(Activity activity, float amount, @NonNull CommitCallback callback) {
        if (notInit("reportPay")) {
            callback.callback(199, "sdk未初始化、已注销或数据异常");
        } else {
            this.businessContext.reportPay(activity, amount, callback);
        }
    }

    /**
     * Reports minutes of online time counted by StatUtil; dropped when not initialised.
     */
    void uploadOnlineData(int onlineTime) {
        if (!notInit("uploadOnlineData")) {
            this.businessContext.uploadOnlineData(onlineTime);
        }
    }

    @Deprecated
    public void commitRealName(Activity activity, RealNameInfo info, CommitCallback callback) {
        // Forwards unchanged to cpCommitRealName.
        cpCommitRealName(activity, info, callback);
    }

    public void cpCommitRealName(Activity activity, RealNameInfo info, CommitCallback callback) {
        if (notInit("cpCommitRealName")) {
            callback.callback(199, "sdk未初始化、已注销或数据异常");
        } else {
            this.businessContext.cpCommitRealName(activity, info, callback);
        }
    }

    public void logout() {
        if (!notInit("logout")) {
            this.businessContext.logout();
            // After this, every call on this instance reports 199, returns 0 or does nothing,
            // until a new init creates a fresh instance.
            this.businessContext = null;
        }
    }

    public static void setHttpExecutor(IHttpExecutor executor) {
        // Sets the executor on the shared HttpHelper without needing an instance, so it can be
        // called before init.
        HttpHelper.getInstance().setHttpExecutor(executor);
    }

    /**
     * A plugin context takes precedence over the activity; because internalInit runs in the
     * constructor, it must be set before init to affect resource and API setup.
     */
    private Context getContext() {
        Context context = pluginContext;
        if (context != null) {
            return context;
        }
        return this.activity;
    }

    public static void setPluginContext(Context pluginContext) {
        AntiAddictionSdk.pluginContext = pluginContext;
    }

    public static Context getPluginContext() {
        return pluginContext;
    }

    public static void setLayoutInflater(LayoutInflater inflater) {
        sInflater = inflater;
    }

    public static LayoutInflater getLayoutInflater() {
        return sInflater;
    }

    public void setOnTickListener(OnTickListener onTickListener) {
        this.onTickListener = onTickListener;
    }

    public OnTickListener getOnTickListener() {
        return this.onTickListener;
    }

    public int getIdentityStatus() {
        // Returns 0 both when not initialised and when no InitTO is held, so callers cannot tell
        // those two cases apart.
        if (notInit("getIdentityStatus")) {
            return 0;
        }
        InitTO initTO = this.businessContext.getInitTO();
        if (initTO == null) {
            return 0;
        }
        return initTO.getIdentityStatus();
    }
}
