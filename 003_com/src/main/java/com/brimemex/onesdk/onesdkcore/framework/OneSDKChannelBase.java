/*
 * Runs the shared flow of a channel adapter around abstract hooks that a subclass fills with its
 * own SDK. onesdkInit stores the app id and game callbacks, applies the dev config, sets the
 * server URL and loads the init params, then calls onInitImpl. The channel's login hook calls
 * loginOneSDK, which posts to the login URL and stores the user in the SdkFramework singleton.
 * onesdkPay needs that user: it runs PreOrderTipsRequest, posts the order and passes the server's
 * result to onPayImpl. attach must come first, because init, the requests and the UUID lookup all
 * use the stored activity.
 */
package com.brimemex.onesdk.onesdkcore.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.brimemex.android.volley.Response;
import com.brimemex.android.volley.VolleyError;
import com.brimemex.google.gson.Gson;
import com.brimemex.onesdk.analytics.OneSDKAnalyticsAPI;
import com.brimemex.onesdk.onesdkcommon.onesdkparams.CommonLoginParams;
import com.brimemex.onesdk.onesdkcore.bean.NewApiRequestCommon;
import com.brimemex.onesdk.onesdkcore.bean.NewApiResponseCommon;
import com.brimemex.onesdk.onesdkcore.config.ConfigReader;
import com.brimemex.onesdk.onesdkcore.locale.OneSDKLocalConfig;
import com.brimemex.onesdk.onesdkcore.net.DownloadParams;
import com.brimemex.onesdk.onesdkcore.net.RequestSender;
import com.brimemex.onesdk.onesdkcore.onesdk.IOneSDKAPIAdvanced;
import com.brimemex.onesdk.onesdkcore.onesdk.IOneSDKAPICallback;
import com.brimemex.onesdk.onesdkcore.openonesdk.IOneSDKListener;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKOrderParams;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKParam;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKUserInfo;
import com.brimemex.onesdk.onesdkcore.param.BaseOrderParams;
import com.brimemex.onesdk.onesdkcore.param.Param;
import com.brimemex.onesdk.onesdkcore.request.PreOrderTipsRequest;
import com.brimemex.onesdk.onesdkcore.util.LogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The OneSDK side of a channel. A channel (OneSDKChannel) implements the *Impl hooks with its own
 * SDK; this base runs the common flow: reads the channel config, logs the channel user into the
 * OneSDK server, runs the pre-order check and creates the OneSDK order before the channel pays,
 * and reports every result to the game's callbacks.
 */
public abstract class OneSDKChannelBase implements IOneSDKAPIAdvanced {
    private static final String TAG = "OneSDKChannelBase";
    /**
     * One shared Gson turns non-string response values back into JSON text for the channel.
     */
    private static final Gson GSON = new Gson();

    /**
     * Set only by attach. onesdkInit, both requests and onesdkGetAppUUID dereference it.
     */
    private Activity activity;
    /**
     * Starts empty, and is replaced by the parsed init section only when onesdkInit reads the
     * config without an exception.
     */
    private HashMap<String, Param> initConfig = new HashMap<>();
    /**
     * Copied into every request by fill. It stays 0 until onesdkInit runs.
     */
    private int appId;
    private String appKey;
    private boolean debug;
    /**
     * Empty until an order request succeeds. Each successful order overwrites it, so it names only
     * the latest order.
     */
    private String oneSDKOrderId = "";

    /**
     * Kept from onesdkInit. Every use checks for null, so a game may pass none of them.
     */
    private IOneSDKAPICallback.IInitCallback initCallback;
    private IOneSDKAPICallback.ILoginCallback loginCallback;
    private IOneSDKAPICallback.ILogoutCallback logoutCallback;

    // ---- what a channel implements ----

    public abstract OneSDKDevConfig initOneSDKDevEnv();

    public abstract void onInitImpl(IChannelInit iChannelInit);

    /**
     * The channel should report onOneSDKLoginSucceed only after loginOneSDK has stored the user.
     * That handler reads the user back and would otherwise hand the game an empty id and token.
     */
    public abstract void onLoginImpl(IChannelLogin iChannelLogin);

    /**
     * Called once per payment, before the pre-order check. The returned params feed both
     * PreOrderTipsRequest and the order request.
     */
    public abstract BaseOrderParams onPayInit(OneSDKOrderParams oneSDKOrderParams);

    /**
     * extraOne is the whole order result as JSON text, including orderId and whatever channel data
     * the server added.
     */
    public abstract void onPayImpl(OneSDKOrderParams orderParams, String extraOne, IChannelPay iChannelPay);

    public abstract void onLogoutImpl(IChannelLogout iChannelLogout);

    public abstract int getMainChannelId();

    public abstract int getChannelId();

    public abstract String getChannelName();

    /**
     * Used only inside onesdkInit, for serverUrl and the init section.
     */
    public abstract ConfigReader getConfigReader();

    public abstract String getChannelVersion();

    public abstract boolean commonIsSupportFunction(String function);

    public abstract void commonCallFunction(String function, OneSDKParam oneSDKParam, IOneSDKListener... iOneSDKListener);

    /**
     * Sent as the scheme version in each login request.
     */
    protected abstract String getLoginSchemeVersion();

    protected abstract String getPaySchemeVersion();

    protected abstract void showFloatViewImpl();

    protected abstract void dismissFloatViewImpl();

    protected abstract void destroyFloatViewImpl();

    // ---- what the base gives a channel ----

    public void attach(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public HashMap<String, Param> getInitConfig() {
        return initConfig;
    }

    /** The id of the OneSDK order being paid. */
    public String getOneSDKOrderId() {
        return oneSDKOrderId;
    }

    /**
     * Fills the common fields and the scheme version, then posts loginParams to the login URL.
     * Success needs a non-null answer with code 0. Any other answer reports the server code, or -1
     * for a null answer, and a transport error also reports -1.
     */
    protected void loginOneSDK(Activity activity, final CommonLoginParams loginParams, final IOneSDKChannelLogin callback) {
        fill(loginParams);
        loginParams.setLoginSchemeVersion(getLoginSchemeVersion());
        new RequestSender(activity).send(DownloadParams.getLoginUrl(), loginParams, NewApiResponseCommon.class,
                new Response.Listener<NewApiResponseCommon>() {
                    @Override
                    public void onResponse(NewApiResponseCommon response) {
                        if (response == null || response.getCode() != 0) {
                            callback.onOneSDKChannelLoginFailed(response == null ? -1 : response.getCode(),
                                    response == null ? "empty response" : response.getMessage());
                            return;
                        }
                        Map<String, Object> result = response.getResult();
                        String userId = string(result.get("userId"));
                        String token = string(result.get("token"));
                        // The session user is stored before the channel callback runs, so the
                        // callback can already read it. A missing userId or token is stored as "",
                        // not null.
                        SdkFramework.getInstance().setUser(new SdkFramework.User(userId, token));
                        Object extra = result.get("extraOne");
                        // extraOne reaches the channel as text. Absent becomes "", a string passes
                        // unchanged, and a nested object is serialized back to JSON.
                        callback.onOneSDKChannelLoginSucceed(extra == null ? "" : extra instanceof String ? (String) extra : GSON.toJson(extra));
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A null error leaves nothing after the colon in the message.
                        callback.onOneSDKChannelLoginFailed(-1, "OneSDK login: " + (error == null ? "" : error.toString()));
                    }
                });
    }

    /** The channel logged out: the OneSDK user is gone and the game is told. */
    protected void onesdkChannelLogoutSuccess() {
        // The session is cleared before the game hears of it, so isLoggedIn is already false
        // inside onLogoutSucceed, and onesdkPay refuses until the next login.
        SdkFramework.getInstance().setUser(null);
        dismissFloatViewImpl();
        if (logoutCallback != null) logoutCallback.onLogoutSucceed();
    }

    protected void onesdkChannelLogoutFailed(String msg) {
        if (logoutCallback != null) logoutCallback.onLogoutFailed(msg);
    }

    protected void submitCreateRoleUserinfo(OneSDKUserInfo oneSDKUserInfo, IOneSDKAPICallback.ICompleteCallback iCompleteCallback) {
        // A null user info still reaches the analytics call, with an empty level. The completion
        // callback runs as soon as the tracking call returns.
        OneSDKAnalyticsAPI.getInstance().trackEventRoleCreate(oneSDKUserInfo, oneSDKUserInfo == null ? "" : oneSDKUserInfo.getLv(), "");
        complete(iCompleteCallback);
    }

    protected void submitEnterServerUserinfo(OneSDKUserInfo oneSDKUserInfo, IOneSDKAPICallback.ICompleteCallback iCompleteCallback) {
        OneSDKAnalyticsAPI.getInstance().trackEventRoleLogin(oneSDKUserInfo, oneSDKUserInfo == null ? "" : oneSDKUserInfo.getLv(), "");
        complete(iCompleteCallback);
    }

    protected void submitLevelUpUserinfo(OneSDKUserInfo oneSDKUserInfo, IOneSDKAPICallback.ICompleteCallback iCompleteCallback) {
        OneSDKAnalyticsAPI.getInstance().trackEventRoleUpdate(oneSDKUserInfo);
        complete(iCompleteCallback);
    }

    protected void submitExitServerUserinfo(OneSDKUserInfo oneSDKUserInfo, IOneSDKAPICallback.ICompleteCallback iCompleteCallback) {
        OneSDKAnalyticsAPI.getInstance().trackEventRoleLogout(oneSDKUserInfo);
        complete(iCompleteCallback);
    }

    // ---- the API ----

    @Override
    public void onesdkInit(int appId, String appKey, IOneSDKAPICallback.IInitCallback initCallback,
                           IOneSDKAPICallback.ILoginCallback loginCallback, IOneSDKAPICallback.ILogoutCallback logoutCallback) {
        // The callbacks are stored before anything can fail, so the results from onInitImpl reach
        // this set of callbacks.
        this.appId = appId;
        this.appKey = appKey;
        this.initCallback = initCallback;
        this.loginCallback = loginCallback;
        this.logoutCallback = logoutCallback;
        // A null dev config leaves the net mode and locale as they were; OneSDKLocalConfig starts
        // in MAINLAND.
        OneSDKDevConfig devConfig = initOneSDKDevEnv();
        if (devConfig != null) {
            DownloadParams.setNetMode(devConfig.getNetMode());
            OneSDKLocalConfig.getInstance().setLocaleMode(devConfig.getLocaleMode());
        }
        try {
            ConfigReader reader = getConfigReader();
            // A config without serverUrl falls back to DownloadParams.DEFAULT_SERVER_URL.
            DownloadParams.setServerUrl(reader.getConfig().optString("serverUrl", DownloadParams.DEFAULT_SERVER_URL));
            // the manifest meta-data "onesdk_server_url", when set, replaces the file's serverUrl
            Bundle metaData = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    android.content.pm.PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                // When the metadata bundle exists, this second call replaces the URL set just
                // above.
                DownloadParams.setServerUrl(metaData.getString("onesdk_server_url"));
            }
            // getConfig is cached, so this reuses the parse done for serverUrl. An error in the
            // init section still leaves the URL set but fails init.
            initConfig = reader.readInitParams();
        } catch (Exception e) {
            LogUtil.e(TAG, "channel config: " + e);
            if (initCallback != null) initCallback.onInitFailed("channel config: " + e.getMessage());
            return;
        }
        // The channel's own init decides the outcome. Its message passes to the game's callback
        // unchanged.
        onInitImpl(new IChannelInit() {
            @Override
            public void onChannelInitSucceed() {
                if (OneSDKChannelBase.this.initCallback != null) OneSDKChannelBase.this.initCallback.onInitSucceed();
            }

            @Override
            public void onChannelInitFail(String msg) {
                if (OneSDKChannelBase.this.initCallback != null) OneSDKChannelBase.this.initCallback.onInitFailed(msg);
            }
        });
    }

    @Override
    public void onesdkLogin() {
        // A channel login success alone is only logged; the game hears success only after the
        // server login. Channel failure, cancel and server failure reach the game directly, and
        // the numeric code is dropped.
        onLoginImpl(new IChannelLogin() {
            @Override
            public void onCommonChannelLoginSucceed() {
                LogUtil.d(TAG, "channel login succeeded");
            }

            @Override
            public void onCommonChannelLoginFail(int code, String msg) {
                if (loginCallback != null) loginCallback.onLoginFailed(msg);
            }

            @Override
            public void onCommonChannelLoginCancelled() {
                if (loginCallback != null) loginCallback.onLoginCancelled();
            }

            @Override
            public void onOneSDKLoginSucceed() {
                // The float view is shown before the game is told. The id and token come from the
                // session user that loginOneSDK stored.
                showFloatViewImpl();
                SdkFramework.User user = SdkFramework.getInstance().getUser();
                if (loginCallback != null) loginCallback.onLoginSucceed(user.getUserId(), user.getToken());
            }

            @Override
            public void onOneSDKLoginFail(int code, String msg) {
                if (loginCallback != null) loginCallback.onLoginFailed(msg);
            }
        });
    }

    @Override
    public void onesdkLogout() {
        // Only failure is wired here. A channel reports success by calling
        // onesdkChannelLogoutSuccess itself.
        onLogoutImpl(new IChannelLogout() {
            @Override
            public void onChannelLogoutFail(String msg) {
                onesdkChannelLogoutFailed(msg);
            }
        });
    }

    /**
     * Pre-order check, then the OneSDK order (whose answer carries the channel's order data as
     * extraOne), then the channel's payment.
     */
    @Override
    public void onesdkPay(final OneSDKOrderParams orderParams, final IOneSDKAPICallback.IPayCallback payCallback) {
        // Without a session, payment fails at once with code "-1" and the locale's logged-out
        // text, before onPayInit or any request.
        if (!SdkFramework.getInstance().isLoggedIn()) {
            payCallback.onPayFailed("-1", OneSDKLocalConfig.getInstance().CORE_LOGOUT_PAY);
            return;
        }
        // The channel's params are built once and shared by both steps. The pre-order check either
        // continues to createOrder or ends in onPayCancelled with a fixed message.
        final BaseOrderParams baseParams = onPayInit(orderParams);
        new PreOrderTipsRequest(activity, orderParams, baseParams, new PreOrderTipsRequest.TipsCallback() {
            @Override
            public void onContinue() {
                createOrder(orderParams, baseParams, payCallback);
            }

            @Override
            public void onCancel2() {
                payCallback.onPayCancelled("pre-order check did not pass");
            }
        }).execute();
    }

    /**
     * Builds the order from the session user and the channel's BaseOrderParams and posts it to the
     * order URL. On code 0 it saves orderId and hands the result to onPayImpl. A server error ends
     * in onPayFailed with its code as text, and a transport error ends in onPayUnkown with "-1".
     */
    private void createOrder(final OneSDKOrderParams orderParams, BaseOrderParams baseParams,
                             final IOneSDKAPICallback.IPayCallback payCallback) {
        OrderRequest request = new OrderRequest();
        fill(request);
        // If the user logged out between the check in onesdkPay and here, getUser gives empty
        // strings rather than null.
        SdkFramework.User user = SdkFramework.getInstance().getUser();
        request.userId = user.getUserId();
        request.token = user.getToken();
        request.appOrder = baseParams.getOrderNum();
        request.amount = baseParams.getPrice();
        request.serverId = baseParams.getServerId();
        request.productId = baseParams.getProductId();
        request.productName = baseParams.getProductName();
        request.extraGame = baseParams.getExtraGame();
        request.extra = baseParams.getExtraParams();
        request.paySchemeVersion = getPaySchemeVersion();
        new RequestSender(activity).send(DownloadParams.getOrderUrl(), request, NewApiResponseCommon.class,
                new Response.Listener<NewApiResponseCommon>() {
                    @Override
                    public void onResponse(NewApiResponseCommon response) {
                        if (response == null || response.getCode() != 0) {
                            payCallback.onPayFailed(String.valueOf(response == null ? -1 : response.getCode()),
                                    response == null ? "empty response" : response.getMessage());
                            return;
                        }
                        // Passing through string means a JSON number 12345, which Gson reads into
                        // the map as 12345.0, becomes "12345", not "12345.0".
                        oneSDKOrderId = string(response.getResult().get("orderId"));
                        // The channel gets the full result re-encoded as JSON text, so any channel
                        // order data travels inside it.
                        onPayImpl(orderParams, GSON.toJson(response.getResult()), new IChannelPay() {
                            @Override
                            public void onCommonChannelPaySucceed() {
                                // Success and cancel report the saved order id. Failure reports
                                // the channel's own code and message.
                                payCallback.onPaySucceed(oneSDKOrderId);
                            }

                            @Override
                            public void onCommonChannelPayFail(int code, String msg) {
                                payCallback.onPayFailed(String.valueOf(code), msg);
                            }

                            @Override
                            public void onCommonChannelPayCancelled() {
                                payCallback.onPayCancelled(oneSDKOrderId);
                            }
                        });
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        payCallback.onPayUnkown("-1", "OneSDK order: " + (error == null ? "" : error.toString()));
                    }
                });
    }

    @Override
    public void onesdkSubmitCreateRoleUserinfo(OneSDKUserInfo userInfo, IOneSDKAPICallback.ICompleteCallback callback) {
        submitCreateRoleUserinfo(userInfo, callback);
    }

    @Override
    public void onesdkSubmitEnterServerUserinfo(OneSDKUserInfo userInfo, IOneSDKAPICallback.ICompleteCallback callback) {
        submitEnterServerUserinfo(userInfo, callback);
    }

    @Override
    public void onesdkSubmitLevelUpUserinfo(OneSDKUserInfo userInfo, IOneSDKAPICallback.ICompleteCallback callback) {
        submitLevelUpUserinfo(userInfo, callback);
    }

    @Override
    public void onesdkSubmitExitServerUserinfo(OneSDKUserInfo userInfo, IOneSDKAPICallback.ICompleteCallback callback) {
        submitExitServerUserinfo(userInfo, callback);
    }

    @Override
    public int onesdkGetChannelId() {
        return getChannelId();
    }

    @Override
    public String onesdkGetChannelName() {
        return getChannelName();
    }

    @Override
    public String onesdkGetBIName() {
        // No separate BI name exists: the channel name serves both.
        return getChannelName();
    }

    /** A device id the OneSDK keeps for this installation. */
    @Override
    public String onesdkGetAppUUID() {
        // Generated on first call and kept in the private "onesdk" preferences. apply updates the
        // in-memory copy at once, so later calls read the same value, and clearing app data yields
        // a new one.
        SharedPreferences sp = activity.getSharedPreferences("onesdk", Context.MODE_PRIVATE);
        String uuid = sp.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    @Override
    public String onesdkGetUserId() {
        // With nobody logged in this returns "" rather than null, since getUser falls back to an
        // empty user.
        return SdkFramework.getInstance().getUser().getUserId();
    }

    @Override
    public String onesdkGetToken() {
        return SdkFramework.getInstance().getUser().getToken();
    }

    @Override
    public int onesdkGetMainChannelId() {
        return getMainChannelId();
    }

    @Override
    public int onesdkGetSubchannelId() {
        return getChannelId();
    }

    @Override
    public boolean onesdkIsHasLogin() {
        return SdkFramework.getInstance().isLoggedIn();
    }

    @Override
    public boolean onesdkIsDebug() {
        return debug;
    }

    @Override
    public void onesdkSetDebug(boolean debug) {
        this.debug = debug;
        LogUtil.setDebug(debug);
    }

    @Override
    public boolean onesdkCommonIsSupportFunction(String function) {
        // A null name is refused here before it reaches the channel.
        return function != null && commonIsSupportFunction(function);
    }

    @Override
    public boolean onesdkCommonIsSupportFunction(String function, String params) {
        // params is ignored; the answer depends only on the function name.
        return onesdkCommonIsSupportFunction(function);
    }

    @Override
    public void onesdkCommonCallFunction(String function, OneSDKParam param, IOneSDKListener... listeners) {
        commonCallFunction(function, param, listeners);
    }

    @Override
    public void onesdkCommonCallFunction(Activity activity, String function, String extra, OneSDKParam param, IOneSDKListener... listeners) {
        // The activity and extra are dropped; only the function, param and listeners reach the
        // channel.
        commonCallFunction(function, param, listeners);
    }

    @Override
    public void getBoundPhone(IOneSDKListener listener) {
        callOrRefuse("getBoundPhone", listener);
    }

    @Override
    public void startBindPhone(IOneSDKListener listener) {
        callOrRefuse("startBindPhone", listener);
    }

    @Override
    public void verifyBoundPhoneState(IOneSDKListener listener) {
        callOrRefuse("verifyBoundPhoneState", listener);
    }

    /**
     * A supported call goes to the channel with a null param and the listener as given. An
     * unsupported one answers the listener with -1 and a message naming the channel, or does
     * nothing if the listener is null.
     */
    private void callOrRefuse(String function, IOneSDKListener listener) {
        if (commonIsSupportFunction(function)) {
            commonCallFunction(function, null, listener);
        } else if (listener != null) {
            listener.onOneSDKListenerCallBack(-1, function + " is not supported by channel " + getChannelName());
        }
    }

    @Override
    public void onesdkUploadGameLoginCorrect(String uid) {
        // Only logged; nothing is sent anywhere.
        LogUtil.i(TAG, "game login correct uid=" + uid);
    }

    @Override
    public void onesdkUploadGameLoginError(String uid, String extraData, String errorMsg) {
        LogUtil.i(TAG, "game login error uid=" + uid + " extra=" + extraData + " error=" + errorMsg);
    }

    @Override
    public Map<String, String> onesdkGetCommonIdentification() {
        // The map always holds these three keys. userId is "" when nobody is logged in.
        Map<String, String> ids = new HashMap<>();
        ids.put("appUUID", onesdkGetAppUUID());
        ids.put("channelId", String.valueOf(getChannelId()));
        ids.put("userId", onesdkGetUserId());
        return ids;
    }

    // ---- lifecycle: a channel overrides what it needs and calls super, which completes ----

    @Override
    public void onCreate(Bundle savedInstanceState, IOneSDKAPICallback.ICompleteCallback callback) {
        // Each lifecycle method here only completes. A subclass that completes itself and also
        // calls super would complete twice.
        complete(callback);
    }

    @Override
    public void onStart(IOneSDKAPICallback.ICompleteCallback callback) {
        complete(callback);
    }

    @Override
    public void onRestart(IOneSDKAPICallback.ICompleteCallback callback) {
        complete(callback);
    }

    @Override
    public void onResume(IOneSDKAPICallback.ICompleteCallback callback) {
        complete(callback);
    }

    @Override
    public void onPause(IOneSDKAPICallback.ICompleteCallback callback) {
        complete(callback);
    }

    @Override
    public void onStop(IOneSDKAPICallback.ICompleteCallback callback) {
        complete(callback);
    }

    @Override
    public void onDestroy(IOneSDKAPICallback.ICompleteCallback callback) {
        complete(callback);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, IOneSDKAPICallback.ICompleteCallback callback) {
        complete(callback);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig, IOneSDKAPICallback.ICompleteCallback callback) {
        complete(callback);
    }

    @Override
    public void onNewIntent(Intent intent, IOneSDKAPICallback.ICompleteCallback callback) {
        complete(callback);
    }

    @Override
    public void onAttachedToWindow(IOneSDKAPICallback.ICompleteCallback callback) {
        complete(callback);
    }

    @Override
    public void onDetachedFromWindow(IOneSDKAPICallback.ICompleteCallback callback) {
        complete(callback);
    }

    @Override
    public void onSaveInstanceState(Bundle outState, IOneSDKAPICallback.ICompleteCallback callback) {
        complete(callback);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, IOneSDKAPICallback.ICompleteCallback callback) {
        complete(callback);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, IOneSDKAPICallback.ICompleteCallback callback) {
        complete(callback);
    }

    @Override
    public void onRelease(IOneSDKAPICallback.ICompleteCallback callback) {
        // The float view is destroyed before completing, so release also removes it.
        destroyFloatViewImpl();
        complete(callback);
    }

    /** Without a channel exit view the game shows its own. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event, IOneSDKAPICallback.IExitCallback callback) {
        // Back with a callback tells the game to show its own exit view and consumes the key. Any
        // other key, or a null callback, returns false so the event goes on.
        if (keyCode == KeyEvent.KEYCODE_BACK && callback != null) {
            callback.onGameHasExitView();
            return true;
        }
        return false;
    }

    /**
     * Accepts null, because callers throughout may pass no callback.
     */
    private static void complete(IOneSDKAPICallback.ICompleteCallback callback) {
        if (callback != null) callback.onComplete();
    }

    /**
     * t is the current epoch milliseconds, so each request carries its own send time.
     */
    private void fill(NewApiRequestCommon request) {
        request.setAppId(appId);
        request.setChannelId(getChannelId());
        request.setT(System.currentTimeMillis());
    }

    /**
     * Turns a JSON value into text. null gives "", a whole-number Double such as 42.0 gives "42",
     * and anything else, such as 42.5 or a string, goes through String.valueOf.
     */
    private static String string(Object o) {
        if (o == null) return "";
        if (o instanceof Double && ((Double) o) == Math.rint((Double) o)) return String.valueOf(((Double) o).longValue());
        return String.valueOf(o);
    }

    /**
     * createOrder sets these package-visible fields directly. Together with the inherited common
     * fields they make up the order request.
     */
    private static final class OrderRequest extends NewApiRequestCommon {
        String userId;
        String token;
        String appOrder;
        int amount;
        int serverId;
        String productId;
        String productName;
        String extraGame;
        String paySchemeVersion;
        HashMap<String, String> extra;
    }
}
