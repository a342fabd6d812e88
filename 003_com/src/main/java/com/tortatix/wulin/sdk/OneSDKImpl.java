/*
 * Bridges the game's BaseSDK contract onto the OneSDK manager. Each Activity lifecycle hook runs
 * the superclass version, then forwards to OneSDKManagerAPI.INSTANCE.getOneSDKAPI() and relays
 * that API's completion to the caller's callback. Account, payment and role-report calls take JSON
 * strings from the game, turn them into OneSDKUserInfo or OneSDKOrderParams through getUserInfo
 * and getOrderParams, and pass them on; analytics calls go to OneSDKAnalyticsAPI. Channel-specific
 * features branch on getChannelID: 9 (isLaohuChannel) drives phone binding, scan login and
 * identification, 8 (isOppoChannel) drives game-center, VIP and ad lookups, and 38 (isVivoChannel)
 * supplies the ad ID. init keeps isInit, while adSource, adID and cpsId are filled lazily and
 * reused; a successful logout clears only the ad pair.
 */
package com.tortatix.wulin.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.nearme.game.sdk.GameCenterSDK;
import com.brimemex.onefunction.open.OneFunctionSDK;
import com.brimemex.onefunction.open.callback.IExtensionCallback;
import com.brimemex.onesdk.analytics.OneSDKAnalyticsAPI;
import com.brimemex.onesdk.onesdkcore.onesdk.IOneSDKAPIAdvanced;
import com.brimemex.onesdk.onesdkcore.onesdk.IOneSDKAPICallback;
import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKAPIType;
import com.brimemex.onesdk.onesdkcore.onesdk.OneSDKManagerAPI;
import com.brimemex.onesdk.onesdkcore.openonesdk.IOneSDKListener;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKOrderParams;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKParam;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKUserInfo;
import com.unity3d.player.UnityPlayer;
import com.vivo.unionsdk.open.VivoUnionSDK;
import com.tortatix.show.sdk.utils.JsonUtil;
import com.tortatix.wulin.sdk.core.BaseSDK;
import com.tortatix.wulin.sdk.core.CommonSDKManager;
import com.tortatix.wulin.utils.Util;
import com.wm.shh.wl.PlatformHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * OneSDK实现类
 */
public class OneSDKImpl extends BaseSDK {
    /**
     * App ID used by the three-argument init overload together with ONESDK_APPKEY; other
     * credentials must go through the five-argument init.
     */
    public static final int ONESDK_APPID = 0;
    public static final String ONESDK_APPKEY = "YOUR_ONESDK_APP_KEY";
    /**
     * Log tag for this class's Log calls, except callChannelApi(int, ...), which logs under its
     * own "callLaoHuApi" tag.
     */
    private final String TAG = "WULIN_" + "OneSDKImpl";
    /**
     * Ad source cached by getAdSource. An empty string means "not fetched", so an empty reply
     * makes the next call fetch again. A successful logout clears it.
     */
    protected String adSource = "";
    /**
     * Ad ID cached either by getAdSource on channel 8 or by getAdID on channel 38. It follows the
     * same empty-means-unfetched rule and is cleared with adSource on logout.
     */
    protected String adID = "";

    /**
     * Written only by the init callbacks: true after onInitSucceed, false after onInitFailed.
     * isHasInit returns it unchanged.
     */
    protected boolean isInit = false;
    /**
     * ID stored by the listener that getMediaID registers. It stays empty until that listener runs
     * and is not reset afterwards.
     */
    private String cpsId = "";

    /**
     * Holds the result for getVipLevel. It is a field rather than a local because the anonymous
     * callback has to assign it.
     */
    private int vipLevel = 0;

    /**
     * Runs the base setup with the Activity, then hands the Activity to the OneSDK manager. The
     * getOneSDKAPI calls in the rest of this class go through that same manager.
     */
    @Override
    public void initSDKAPI(Activity activity) {
        super.initSDKAPI(activity);
        OneSDKManagerAPI.INSTANCE.initOneSDKAPI(activity);
    }

    /**
     * The caller's callback fires from the SDK's completion, not from the base call, so the caller
     * learns of completion only after the SDK side has finished. Afterwards the method calls
     * isLaohuChannel, which reads the channel ID from the API.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, final ISDKCompleteCallback callback) {
        super.onCreate(savedInstanceState, callback);
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onCreate(savedInstanceState, new IOneSDKAPICallback.ICompleteCallback() {
            @Override
            public void onComplete() {
                callback.onComplete();
            }
        });
        isLaohuChannel();
    }

    /**
     * The forwarders from here through onRelease share one shape: base-class call first, then the
     * matching OneSDK call, whose completion is relayed unchanged. callback is dereferenced inside
     * the relay, so it must not be null.
     */
    @Override
    public void onStart(final ISDKCompleteCallback callback) {
        super.onStart(callback);
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onStart(new IOneSDKAPICallback.ICompleteCallback() {
            @Override
            public void onComplete() {
                callback.onComplete();
            }
        });
    }

    @Override
    public void onRestart(final ISDKCompleteCallback callback) {
        super.onRestart(callback);
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onRestart(new IOneSDKAPICallback.ICompleteCallback() {
            @Override
            public void onComplete() {
                callback.onComplete();
            }
        });
    }

    @Override
    public void onResume(final ISDKCompleteCallback callback) {
        super.onResume(callback);
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onResume(new IOneSDKAPICallback.ICompleteCallback() {
            @Override
            public void onComplete() {
                callback.onComplete();
            }
        });
    }

    @Override
    public void onPause(final ISDKCompleteCallback callback) {
        super.onPause(callback);
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onPause(new IOneSDKAPICallback.ICompleteCallback() {
            @Override
            public void onComplete() {
                callback.onComplete();
            }
        });
    }

    @Override
    public void onStop(final ISDKCompleteCallback callback) {
        super.onStop(callback);
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onStop(new IOneSDKAPICallback.ICompleteCallback() {
            @Override
            public void onComplete() {
                callback.onComplete();
            }
        });
    }

    /**
     * Unlike the other forwarders, this one reads the channel ID through isLaohuChannel before
     * forwarding destroy to the SDK.
     */
    @Override
    public void onDestroy(final ISDKCompleteCallback callback) {
        super.onDestroy(callback);
        isLaohuChannel();
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onDestroy(new IOneSDKAPICallback.ICompleteCallback() {
            @Override
            public void onComplete() {
                callback.onComplete();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, final ISDKCompleteCallback callback) {
        super.onActivityResult(requestCode, resultCode, data, callback);
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onActivityResult(requestCode, resultCode, data, new IOneSDKAPICallback.ICompleteCallback() {
            @Override
            public void onComplete() {
                callback.onComplete();
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig, final ISDKCompleteCallback callback) {
        super.onConfigurationChanged(newConfig, callback);
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onConfigurationChanged(newConfig, new IOneSDKAPICallback.ICompleteCallback() {
            @Override
            public void onComplete() {
                callback.onComplete();
            }
        });
    }

    @Override
    public void onNewIntent(Intent intent, final ISDKCompleteCallback callback) {
        super.onNewIntent(intent, callback);
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onNewIntent(intent, new IOneSDKAPICallback.ICompleteCallback() {
            @Override
            public void onComplete() {
                callback.onComplete();
            }
        });
    }

    @Override
    public void onAttachedToWindow(final ISDKCompleteCallback callback) {
        super.onAttachedToWindow(callback);
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onAttachedToWindow(new IOneSDKAPICallback.ICompleteCallback() {
            @Override
            public void onComplete() {
                callback.onComplete();
            }
        });
    }

    /**
     * Only the back key goes to the OneSDK API. Its boolean is returned directly, and its exit
     * callback tells the game whether the game or the channel should show the exit view. For the
     * back key the base onKeyDown is not called; other keys fall through to it.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event, final ISDKExitCallback callback) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            return OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onKeyDown(keyCode, event, new IOneSDKAPICallback.IExitCallback() {
                @Override
                public void onGameHasExitView() {
                    callback.onGameHasExitView();
                }

                @Override
                public void onChannelHasExitView() {
                    callback.onChannelHasExitView();
                }
            });
        }
        return super.onKeyDown(keyCode, event, callback);
    }

    @Override
    public void onDetachedFromWindow(final ISDKCompleteCallback callback) {
        super.onDetachedFromWindow(callback);
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onDetachedFromWindow(new IOneSDKAPICallback.ICompleteCallback() {
            @Override
            public void onComplete() {
                callback.onComplete();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState, final ISDKCompleteCallback callback) {
        super.onSaveInstanceState(outState, callback);
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onSaveInstanceState(outState, new IOneSDKAPICallback.ICompleteCallback() {
            @Override
            public void onComplete() {
                callback.onComplete();
            }
        });
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState, final ISDKCompleteCallback callback) {
        super.onRestoreInstanceState(savedInstanceState, callback);
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onRestoreInstanceState(savedInstanceState, new IOneSDKAPICallback.ICompleteCallback() {
            @Override
            public void onComplete() {
                callback.onComplete();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, final ISDKCompleteCallback callback) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults, callback);
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onRequestPermissionsResult(requestCode, permissions, grantResults, new IOneSDKAPICallback.ICompleteCallback() {
            @Override
            public void onComplete() {
                callback.onComplete();
            }
        });
    }

    @Override
    public void onRelease(final ISDKCompleteCallback callback) {
        super.onRelease(callback);
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onRelease(new IOneSDKAPICallback.ICompleteCallback() {
            @Override
            public void onComplete() {
                callback.onComplete();
            }
        });
    }

    /**
     * The flag goes straight to the SDK. isDebug reads it back from the SDK, not from a field
     * here.
     */
    @Override
    public void setDebug(boolean debug) {
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkSetDebug(debug);
    }

    /**
     * Delegates to the five-argument init with the compile-time ONESDK_APPID and ONESDK_APPKEY.
     */
    @Override
    public void init(ISDKInitCallback initCallback, ISDKLoginCallback loginCallback, ISDKLogoutCallback logoutCallback) {
        init(ONESDK_APPID, ONESDK_APPKEY, initCallback, loginCallback, logoutCallback);
    }

    /**
     * Registers three adapters in one call. The init result updates isInit before the game is
     * notified, login results pass through unchanged, and a successful logout also empties
     * adSource and adID so the next account fetches its own values.
     */
    @Override
    public void init(int appId, String appKey, final ISDKInitCallback initCallback, final ISDKLoginCallback loginCallback, final ISDKLogoutCallback logoutCallback) {
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkInit(appId, appKey, new IOneSDKAPICallback.IInitCallback() {
            @Override
            public void onInitSucceed() {
                isInit = true;
                initCallback.onInitSucceed();
            }

            @Override
            public void onInitFailed(String rtnMsg) {
                isInit = false;
                initCallback.onInitFailed(rtnMsg);
            }
        }, new IOneSDKAPICallback.ILoginCallback() {
            @Override
            public void onLoginSucceed(String uid, String token) {
                loginCallback.onLoginSucceed(uid, token);
            }

            @Override
            public void onLoginFailed(String rtnMsg) {
                loginCallback.onLoginFailed(rtnMsg);
            }

            @Override
            public void onLoginCancelled() {
                loginCallback.onLoginCancelled();
            }
        }, new IOneSDKAPICallback.ILogoutCallback() {
            @Override
            public void onLogoutSucceed() {
                logoutCallback.onLogoutSucceed();
                // The fields are cleared after the listener has been notified, so code running
                // inside onLogoutSucceed still sees the previous account's values.
                OneSDKImpl.this.adSource = "";
                OneSDKImpl.this.adID = "";
            }

            @Override
            public void onLogoutFailed(String rtnMsg) {
                logoutCallback.onLogoutFailed(rtnMsg);
            }
        });
    }


    /**
     * Starts the SDK login flow. The outcome arrives through the ILoginCallback registered in
     * init, not through this method.
     */
    @Override
    public void login() {
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkLogin();
    }


    /**
     * Reports a correct game-server login for uid. The advanced API is reached by casting the API
     * fetched with OneSDKAPIType.AdvancedAPI.
     */
    @Override
    public void uploadGameLoginCorrect(String uid) {
        ((IOneSDKAPIAdvanced) OneSDKManagerAPI.INSTANCE.getOneSDKAPI(OneSDKAPIType.AdvancedAPI)).onesdkUploadGameLoginCorrect(uid);
    }

    /**
     * Error counterpart of uploadGameLoginCorrect. uid, extraData and errorMsg are passed to the
     * advanced API unchanged.
     */
    @Override
    public void uploadGameLoginError(String uid, String extraData, String errorMsg) {
        ((IOneSDKAPIAdvanced) OneSDKManagerAPI.INSTANCE.getOneSDKAPI(OneSDKAPIType.AdvancedAPI)).onesdkUploadGameLoginError(uid, extraData, errorMsg);
    }

    /**
     * Converts the order JSON with getOrderParams and relays the four payment outcomes unchanged.
     * Bad JSON does not stop the payment call: setOrderParams logs the exception, and the order
     * goes out with only the fields set before the failure.
     */
    @Override
    public void pay(String orderParamsJson, final ISDKPayCallback payCallback) {
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkPay(getOrderParams(orderParamsJson), new IOneSDKAPICallback.IPayCallback() {
            @Override
            public void onPaySucceed(String rtnMsg) {
                payCallback.onPaySucceed(rtnMsg);
            }

            @Override
            public void onPayFailed(String rtnCode, String rtnMsg) {
                payCallback.onPayFailed(rtnCode, rtnMsg);
            }

            @Override
            public void onPayCancelled(String rtnMsg) {
                payCallback.onPayCancelled(rtnMsg);
            }

            @Override
            public void onPayUnkown(String rtnCode, String rtnMsg) {
                payCallback.onPayUnkown(rtnCode, rtnMsg);
            }
        });
    }

    /**
     * This method and the three submit methods below parse the role JSON through getUserInfo. They
     * follow the same rule: a JSON error is logged, and a partly filled info object is still
     * submitted.
     */
    @Override
    public void submitCreateRoleUserinfo(String userInfoJson, final ISDKCompleteCallback callback) {
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkSubmitCreateRoleUserinfo(getUserInfo(userInfoJson), new IOneSDKAPICallback.ICompleteCallback() {
            @Override
            public void onComplete() {
                callback.onComplete();
            }
        });
    }

    @Override
    public void submitEnterServerUserinfo(String userInfoJson, final ISDKCompleteCallback callback) {
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkSubmitEnterServerUserinfo(getUserInfo(userInfoJson), new IOneSDKAPICallback.ICompleteCallback() {
            @Override
            public void onComplete() {
                callback.onComplete();
            }
        });
    }

    @Override
    public void submitLevelUpUserinfo(String userInfoJson, final ISDKCompleteCallback callback) {
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkSubmitLevelUpUserinfo(getUserInfo(userInfoJson), new IOneSDKAPICallback.ICompleteCallback() {
            @Override
            public void onComplete() {
                callback.onComplete();
            }
        });
    }

    @Override
    public void submitExitServerUserinfo(String userInfoJson, final ISDKCompleteCallback callback) {
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkSubmitExitServerUserinfo(getUserInfo(userInfoJson), new IOneSDKAPICallback.ICompleteCallback() {
            @Override
            public void onComplete() {
                callback.onComplete();
            }
        });
    }

    /**
     * Starts the SDK logout. The result arrives through the ILogoutCallback from init, which also
     * clears the cached ad fields on success.
     */
    @Override
    public void logout() {
        OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkLogout();
    }

    /**
     * Returns the SDK's channel ID, except that ID 9 reported together with the name "OneSDK"
     * (case-insensitive) becomes -1. For example, 9 with "onesdk" gives -1, 9 with any other name
     * gives 9, and 8 gives 8 without the name being read. The isXxxChannel helpers go through this
     * method, so in the -1 case isLaohuChannel is false.
     */
    @Override
    public int getChannelID() {
        int channelId = OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkGetChannelId();
        if (channelId == 9) {
            if (getChannelName().equalsIgnoreCase("OneSDK")) {
                return -1;
            }
        }
        return channelId;
    }

    @Override
    public String getChannelName() {
        return OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkGetChannelName();
    }

    @Override
    public String getBIName() {
        return OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkGetBIName();
    }

    @Override
    public String getAppUUID() {
        return OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkGetAppUUID();
    }

    /**
     * Uses the activity field inherited from BaseSDK to reach the analytics instance. The map goes
     * through unchanged.
     */
    @Override
    public void logEvent(String key, HashMap value) {
        OneSDKAnalyticsAPI.getInstance(activity).tortatixTrackEvent(key, value);

    }

    /**
     * The login state is asked from the SDK on each call. Nothing is cached here.
     */
    @Override
    public boolean isHasLogin() {
        OneSDKAnalyticsAPI.TortatixGameResDecEventStatus begin = OneSDKAnalyticsAPI.TortatixGameResDecEventStatus.BEGIN;
        return OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkIsHasLogin();
    }

    /**
     * Reads the local flag from the init callbacks, so it stays false until onInitSucceed has run.
     */
    @Override
    public boolean isHasInit() {
        return isInit;
    }

    @Override
    public boolean isDebug() {
        return OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkIsDebug();
    }

    @Override
    public String getUserId() {
        return OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkGetUserId();
    }

    /**
     * Concatenating with "" means a null token comes back as the text "null" rather than as null.
     */
    @Override
    public String getToken() {
        return OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkGetToken() + "";
    }

    /**
     * Returns the cached source when it is non-empty. Otherwise, on channel 8 with a logged-in
     * user, it requests user info with the current token and user ID. The calling thread then
     * blocks for up to 5000 ms until a callback counts down the latch. A successful reply fills
     * both adSource and adID, which is why getAdID reuses this method on that channel.
     */
    @Override
    public String getAdSource() {

        if (!"".equals(adSource)) {
            return adSource;
        }
        if (isOppoChannel() && isHasLogin()) {
            try {
                // A single count, released by whichever of the success or failure callbacks runs.
                final CountDownLatch countDownLatch = new CountDownLatch(1);
                String token = getToken();
                String userId = getUserId();
                OneSDKChannelContainCallbackApi.INSTANCE.oppoDoGetUserInfo(token, userId, new OneSDKChannelContainCallbackApi.IOneSDKApiCallback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // If "channel" is present but "adId" is missing, adSource keeps the
                            // new value and adID is left unchanged. The latch is still counted
                            // down after the catch.
                            adSource = jsonObject.getString("channel");
                            adID = jsonObject.getString("adId");
                        } catch (JSONException e) {
                            Log.e(TAG, e.toString(), e);
                        }
                        countDownLatch.countDown();
                    }

                    @Override
                    public void onFailure(String errorMsg, int code) {
                        countDownLatch.countDown();
                    }
                });
                // The boolean from await is not checked, so after 5000 ms the method goes on with
                // whatever the fields hold. A callback that arrives later can still write them.
                countDownLatch.await(5000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Log.e(TAG, e.toString(), e);
            }
        }
        // Keeps the return value non-null for callers.
        if (adSource == null) {
            adSource = "";
        }
        return adSource;
    }

    /**
     * A non-empty cached value is returned at once. Otherwise, on channel 8, adID is filled as a
     * side effect of getAdSource, which may block for up to 5000 ms. On channel 38 it is read from
     * VivoUnionSDK.getChannelInfo with the current activity. Other channels get an empty string.
     */
    @Override
    public String getAdID() {
        if (!"".equals(adID)) {
            return adID;
        }
        if (isOppoChannel()) {
            getAdSource();
        } else if (isVivoChannel()) {
            adID = VivoUnionSDK.getChannelInfo(activity);
        }
        if (adID == null) {
            adID = "";
        }
        return adID;
    }

    /**
     * Only channel 9 yields a real ID; every other channel returns "-1". The first call issues
     * "laohu_getChannelId", whose listener stores its message in cpsId. If the listener has not
     * run by the check below, this call returns "-1" and a later call returns the stored value.
     */
    @Override
    public String getMediaID() {
        if (getChannelID() == 9) {
            if (cpsId == "") {
                OneSDKManagerAPI.INSTANCE.getOneSDKAPIAdvanced().onesdkCommonCallFunction("laohu_getChannelId", null, new IOneSDKListener() {
                    @Override
                    public void onOneSDKListenerCallBack(int code, String msg) {
                        cpsId = msg;
                        Log.d(TAG, "cpsid" + cpsId);
                    }
                });
            }
            if ("".equals(cpsId)) {
                return "-1";
            }
            // A stored value of zero is also reported as "-1": "0" gives "-1", while "123" gives
            // "123". A message that is not numeric makes parseInt throw NumberFormatException out
            // of this method.
            int id = Integer.parseInt(cpsId);
            if (id == 0) {
                id = -1;
            }
            return String.valueOf(id);
        } else {
            return "-1";
        }

    }

    /**
     * The three channel predicates compare getChannelID with the fixed IDs 9, 8 and 38. Each call
     * asks the SDK again.
     */
    public boolean isLaohuChannel() {
        return getChannelID() == 9;
    }

    public boolean isOppoChannel() {
        return getChannelID() == 8;
    }

    public boolean isVivoChannel() {
        return getChannelID() == 38;
    }

    /**
     * Builds a new OneSDKUserInfo and fills it through setUserInfo. JSON errors are logged there
     * instead of thrown, so a bad string yields a partly filled object.
     */
    protected OneSDKUserInfo getUserInfo(String userInfoJson) {
        OneSDKUserInfo info = new OneSDKUserInfo();
        setUserInfo(userInfoJson, info);
        return info;
    }

    /**
     * Copies the fields in order: roleId, roleName, lv, gameServerId (read as an int into the zone
     * ID), gameServerName, guildName (into party name), balance, vip and createRoleTime. It then
     * copies each entry of the required "extInfo" object. Everything is inside one try, so the
     * first missing key or wrong type stops the copy, and later fields keep their defaults.
     */
    protected void setUserInfo(String userInfoJson, OneSDKUserInfo info) {
        try {
            JSONObject object = new JSONObject(userInfoJson);
            info.setRoleId(object.getString("roleId"));
            info.setRoleName(object.getString("roleName"));
            info.setLv(object.getString("lv"));
            info.setZoneId(object.getInt("gameServerId"));
            info.setZoneName(object.getString("gameServerName"));
            info.setPartyName(object.getString("guildName"));
            info.setBalance(object.getString("balance"));
            info.setVip(object.getString("vip"));
            info.setRoleCreateTime(object.getString("createRoleTime"));

            // The extended fields are keyed by PlatformHelper's channel string parsed as an int,
            // not by getChannelID. A non-numeric string throws NumberFormatException, which the
            // JSONException catch does not handle.
            int channelId = Integer.parseInt(PlatformHelper.getInstance().getChannel());
            JSONObject extInfo = object.getJSONObject("extInfo");
            Iterator<String> it = extInfo.keys();
            while (it.hasNext()) {
                String key = it.next();
                String value = extInfo.getString(key);
                info.setExtendedField(channelId, key, value);
            }
        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * Same pattern as getUserInfo: a new order object, filled by setOrderParams, whose JSON errors
     * are logged rather than thrown.
     */
    protected OneSDKOrderParams getOrderParams(String orderParamsJson) {
        OneSDKOrderParams params = new OneSDKOrderParams();
        setOrderParams(orderParamsJson, params);
        return params;
    }

    /**
     * Fills the order from flat JSON keys. price, serverId, exchangeRate and productCount are read
     * as ints, and the rest as strings. Every key is required: the first missing key ends the
     * copy. For example, JSON without "productDesc" sets everything through productCount, but not
     * productDesc, ext or any later field.
     */
    protected void setOrderParams(String orderParamsJson, OneSDKOrderParams params) {
        try {
            JSONObject object = new JSONObject(orderParamsJson);
            params.setAppName(object.getString("appName"));
            params.setOrderNum(object.getString("orderNum"));//订单唯一Id
            params.setPrice(object.getInt("price"));//订单现价
            params.setServerId(object.getInt("serverId"));//用户所选游戏服务器
            params.setExchangeRate(object.getInt("exchangeRate"));//游戏币兑换率
            params.setProductId(object.getString("productId"));//游戏商品Id
            int channelId = getChannelID();
            String name = object.getString("productName");
            if (51 == channelId || 86 == channelId) {
                params.setProductName(name);//游戏商品名称
            } else {
                params.setProductName(name);
            }
            params.setProductCount(object.getInt("productCount"));//游戏商品数量
            params.setProductDesc(object.getString("productDesc"));//游戏商品描述
            params.setExt(object.getString("ext"));//游戏订单扩展参数
            params.setBalance(object.getString("balance"));
            params.setVip(object.getString("vip"));
            params.setLv(object.getString("lv"));
            params.setPartyName(object.getString("partyName"));
            params.setRoleName(object.getString("roleName"));
            params.setRoleId(object.getString("roleId"));
            params.setServerName(object.getString("serverName"));
            params.setCompany(object.getString("company"));
            params.setCurrencyName(object.getString("currencyName"));
        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
        }
    }

    /**
     * Serves only channel 9; any other ID returns an empty string. When the advanced API supports
     * funcName, a non-null params is wrapped under the "url" key and the function is called. The
     * method returns whatever the listener stored by the time that call returns, which is still
     * empty if the listener fires later.
     */
    @Override
    public String callChannelApi(int channelId, final String funcName, String params) {
        // A one-element array lets the anonymous listener assign a value that the enclosing method
        // then returns. A captured local must be effectively final, so the listener cannot assign
        // a plain String local.
        final String[] result = {""};
        if (channelId == 9) {
            IOneSDKAPIAdvanced oneSDKAPI = (IOneSDKAPIAdvanced) OneSDKManagerAPI.INSTANCE.getOneSDKAPI(OneSDKAPIType.AdvancedAPI);
            if (oneSDKAPI.onesdkCommonIsSupportFunction(funcName, params)) {
                HashMap<String, Object> paramMap = new HashMap<>();
                if (params != null) {
                    paramMap.put("url", params);
                }
                oneSDKAPI.onesdkCommonCallFunction(null, funcName, null, new OneSDKParam(paramMap), new IOneSDKListener() {
                    @Override
                    public void onOneSDKListenerCallBack(int code, String s) {
                        result[0] = s;
                        Log.e("callLaoHuApi", funcName + " is called , code = " + code + "  msg = " + s);
                    }
                });
            } else {
                Log.e("callLaoHuApi", funcName + " is not support!");
                return result[0];
            }
        }
        return result[0];
    }

    @Override
    public void openForum() {
        if (getChannelID() == 8) {
            OneSDKChannelContainCallbackApi.INSTANCE.oppoDoGetForumUrl(new OneSDKChannelContainCallbackApi.IOneSDKApiCallback() {
                @Override
                public void onSuccess(String url) {

                }

                @Override
                public void onFailure(String errmsg, int code) {

                }
            });
        }
    }

    /**
     * Reads the channel from CommonSDKManager's current SDK rather than from this instance. It
     * returns false when there is no activity or when the channel is not 8; otherwise
     * GameCenterSDK checks the activity's launching intent.
     */
    @Override
    public boolean isFromGameCenter() {
        if (activity == null) {
            return false;
        }
        if (CommonSDKManager.INSTANCE.getSDK().getChannelID() == 8) {
            return GameCenterSDK.isFromGameCenter(activity, activity.getIntent());
        }
        return false;
    }

    /**
     * Same guards as isFromGameCenter: nothing happens when there is no activity or when the
     * channel is not 8.
     */
    @Override
    public void launchGameCenter() {
        if (activity == null) {
            return;
        }
        if (CommonSDKManager.INSTANCE.getSDK().getChannelID() == 8) {
            GameCenterSDK.getInstance().launchGameCenter(activity);
        }
    }

    /**
     * On channel 9, returns whatever getBoundPhone's listener stored in phoneTailStr[0] by the
     * time getBoundPhone returns; if the listener has not run yet, the result is null. Other
     * channels and a missing activity yield "". getPhoneAsync delivers the value through a
     * callback instead.
     */
    @Override
    public String getPhone() {
        if (activity == null) {
            return "";
        }
        if (isLaohuChannel()) {
            Log.e(TAG, "getphone");
            final String[] phoneTailStr = new String[1];
            IOneSDKAPIAdvanced ext = OneSDKManagerAPI.INSTANCE.getOneSDKAPIAdvanced();
            ext.getBoundPhone(new IOneSDKListener() {
                @Override
                public void onOneSDKListenerCallBack(int fuctionId, String s) {
                    Log.d(TAG, "phonenumber " + s);
                    phoneTailStr[0] = s;
                }
            });
            Log.d(TAG, "return phone");
            return phoneTailStr[0];
        } else {
            return "";
        }
    }

    /**
     * With no activity, or on a channel other than 9, the callback completes at once with no data.
     * On channel 9 it completes when the SDK listener fires, carrying the phone string under
     * "msg".
     */
    @Override
    public void getPhoneAsync(PlatformHelper.PlatformCallBack callback) {
        if (activity == null) {
            callback.onComplete();
            return;
        }
        if (isLaohuChannel()) {
            Log.e(TAG, "getphoneasync");
            IOneSDKAPIAdvanced ext = OneSDKManagerAPI.INSTANCE.getOneSDKAPIAdvanced();
            ext.getBoundPhone(new IOneSDKListener() {
                @Override
                public void onOneSDKListenerCallBack(int fuctionId, String s) {
                    Log.d(TAG, "phonenumber " + s);
                    // Double-brace initialization: an anonymous HashMap subclass whose initializer
                    // puts the listener's string under "msg".
                    callback.onComplete(new HashMap<String, Object>() {{
                        put("msg", s);
                    }});
                }
            });

        } else {
            callback.onComplete();
        }
    }

    /**
     * Only listener code 0 is forwarded, to Unity as OnBindPhoneSuccess on the "Platform" object
     * with the listener's string. Other codes are dropped.
     */
    @Override
    public void startBindOrChangeBindPhone() {
        if (activity == null) {
            return;
        }
        if (isLaohuChannel()) {
            OneSDKManagerAPI.INSTANCE.getOneSDKAPIAdvanced().startBindPhone(new IOneSDKListener() {
                @Override
                public void onOneSDKListenerCallBack(int fuctionId, String s) {
                    switch (fuctionId) {
                        case 0:
                            UnityPlayer.UnitySendMessage("Platform", "OnBindPhoneSuccess", s);
                            break;
                    }
                }
            });
        }
    }

    /**
     * Listener code 0 becomes OnVerifyPhoneSuccess and 1 becomes OnVerifyPhoneFail, both sent to
     * Unity's "Platform" object. Any other code is ignored.
     */
    @Override
    public void verifyPhoneState() {
        if (activity == null) {
            return;
        }
        if (isLaohuChannel()) {
            OneSDKManagerAPI.INSTANCE.getOneSDKAPIAdvanced().verifyBoundPhoneState(new IOneSDKListener() {
                @Override
                public void onOneSDKListenerCallBack(int fuctionId, String s) {
                    if (fuctionId == 0) {
                        UnityPlayer.UnitySendMessage("Platform", "OnVerifyPhoneSuccess", s);
                    } else if (fuctionId == 1) {
                        UnityPlayer.UnitySendMessage("Platform", "OnVerifyPhoneFail", s);
                    }
                }
            });
        }
    }

    /**
     * Starts the PC scan login on channel 9 only. The success flag is only logged; nothing is
     * reported back to the game.
     */
    @Override
    public void startScanCode() {
        if (activity == null) {
            return;
        }
        if (isLaohuChannel()) {
            OneFunctionSDK.extensionAPI().launchPCScanLogin(activity, new IExtensionCallback.IScanLoginCallback() {
                @Override
                public void iScanLoginCallback(boolean isSuccess) {
                    Log.d(TAG, "scan success" + isSuccess);
                }
            });
        }
    }

    @Override
    public void openWebViewActivity(int heightDpi, boolean markUpper, boolean markLower, String identifyScene) {
        if (activity == null) {
            return;
        }
        if (isLaohuChannel()) {
            Log.e(TAG, "ishasidentification");
        }
    }

    @Override
    public boolean isHasIdentification() {
        if (isLaohuChannel()) {
            Log.e(TAG, "ishasidentification");
        }
        return false;
    }

    /**
     * Only channel 9 starts identification, and it passes false as the flag whatever
     * identifyPaymentPrompt is. On other channels the callback is not invoked, so callers should
     * not wait on it there.
     */
    @Override
    public void identify(boolean identifyPaymentPrompt, final ISDKCompleteCallback callback) {
        if (isLaohuChannel()) {
            OneSDKChannelContainCallbackApi.INSTANCE.laohuIdentification(activity, false, new ISDKCompleteCallback() {
                @Override
                public void onComplete() {
                    callback.onComplete();
                }
            });
        }
    }

    /**
     * Returns 0 on channels other than 8 or when logged out. On channel 8 with a login, it blocks
     * for up to 5000 ms. A numeric reply gives that number; an unparseable reply, a failure
     * callback or an interrupt gives -1; a timeout returns what vipLevel holds then, normally 0.
     * For example, "3" gives 3 and "abc" gives -1.
     */
    @Override
    public int getVipLevel() {
        // Reset on each call so that an earlier result cannot be returned for this one.
        vipLevel = 0;
        if (isOppoChannel() && isHasLogin()) {
            try {
                final CountDownLatch countDownLatch = new CountDownLatch(1);
                OneSDKChannelContainCallbackApi.INSTANCE.oppoDoGetVipLevel(new OneSDKChannelContainCallbackApi.IOneSDKApiCallback() {
                    @Override
                    public void onSuccess(String result) {
                        try {
                            vipLevel = Integer.parseInt(result);
                        } catch (Exception e) {
                            Log.e(TAG, e.toString(), e);
                            vipLevel = -1;
                        }
                        countDownLatch.countDown();
                    }

                    @Override
                    public void onFailure(String errorMsg, int code) {
                        vipLevel = -1;
                        countDownLatch.countDown();
                    }
                });
                countDownLatch.await(5000, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Log.e(TAG, e.toString(), e);
                vipLevel = -1;
            }
        }
        return vipLevel;
    }

    /**
     * The role-tracking methods reuse getUserInfo, so they need the same JSON shape as the submit
     * methods, including the required "extInfo" object.
     */
    @Override
    public void trackEventRoleLogin(String json, String lv, String extID) {
        OneSDKAnalyticsAPI.getInstance().trackEventRoleLogin(getUserInfo(json), lv, extID);
    }

    @Override
    public void trackEventRoleLoginError(String json, String lv, String extID, String reason, String ext) {
        OneSDKAnalyticsAPI.getInstance().trackEventRoleLoginError(getUserInfo(json), lv, extID, reason, ext);
    }

    @Override
    public void trackEventRoleLogout(String json) {
        OneSDKAnalyticsAPI.getInstance().trackEventRoleLogout(getUserInfo(json));
    }

    @Override
    public void trackEventRoleCreate(String json, String lv, String extID) {
        OneSDKAnalyticsAPI.getInstance().trackEventRoleCreate(getUserInfo(json), lv, extID);
    }

    @Override
    public void trackEventRoleUpdate(String json) {
        OneSDKAnalyticsAPI.getInstance().trackEventRoleUpdate(getUserInfo(json));
    }

    /**
     * Maps status 0, 1 and 2 to BEGIN, SUCCESS and ERROR. Any other value passes a null status to
     * the analytics API. The next three event methods use the same mapping.
     */
    @Override
    public void gameResReqEvent(int status, String result, String time, String version) {
        OneSDKAnalyticsAPI.TortatixGameResReqEventStatus eventStatus = null;
        switch (status) {
            case 0:
                eventStatus = OneSDKAnalyticsAPI.TortatixGameResReqEventStatus.BEGIN;
                break;
            case 1:
                eventStatus = OneSDKAnalyticsAPI.TortatixGameResReqEventStatus.SUCCESS;
                break;
            case 2:
                eventStatus = OneSDKAnalyticsAPI.TortatixGameResReqEventStatus.ERROR;
                break;
        }
        OneSDKAnalyticsAPI.getInstance().tortatixGameResReqEvent(eventStatus, result, time, version);
    }

    /**
     * Asset-update events, with the 0/1/2 status mapping of gameResReqEvent. Other values send
     * null.
     */
    @Override
    public void gameUpdateAssetEvent(int status, String result, String time, String version) {
        OneSDKAnalyticsAPI.TortatixGameUpdateAssetEventStatus eventStatus = null;

        switch (status) {
            case 0:
                eventStatus = OneSDKAnalyticsAPI.TortatixGameUpdateAssetEventStatus.BEGIN;
                break;
            case 1:
                eventStatus = OneSDKAnalyticsAPI.TortatixGameUpdateAssetEventStatus.SUCCESS;
                break;
            case 2:
                eventStatus = OneSDKAnalyticsAPI.TortatixGameUpdateAssetEventStatus.ERROR;
                break;
        }
        OneSDKAnalyticsAPI.getInstance().tortatixGameUpdateAssetEvent(eventStatus, result, time, version);
    }

    /**
     * Resource events that carry only a result string. The status mapping is the same, and unknown
     * values send null.
     */
    @Override
    public void gameResDecEvent(int status, String result) {
        OneSDKAnalyticsAPI.TortatixGameResDecEventStatus eventStatus = null;

        switch (status) {
            case 0:
                eventStatus = OneSDKAnalyticsAPI.TortatixGameResDecEventStatus.BEGIN;
                break;
            case 1:
                eventStatus = OneSDKAnalyticsAPI.TortatixGameResDecEventStatus.SUCCESS;
                break;
            case 2:
                eventStatus = OneSDKAnalyticsAPI.TortatixGameResDecEventStatus.ERROR;
                break;
        }
        OneSDKAnalyticsAPI.getInstance().tortatixGameResDecEvent(eventStatus, result);
    }

    /**
     * Server-list events. version, cnt and err go through unchanged, and the status mapping is the
     * same.
     */
    @Override
    public void gameGetServerListEvent(int status, String version, String cnt, String err) {
        OneSDKAnalyticsAPI.TortatixGameGetServerListEventStatus eventStatus = null;

        switch (status) {
            case 0:
                eventStatus = OneSDKAnalyticsAPI.TortatixGameGetServerListEventStatus.BEGIN;
                break;
            case 1:
                eventStatus = OneSDKAnalyticsAPI.TortatixGameGetServerListEventStatus.SUCCESS;
                break;
            case 2:
                eventStatus = OneSDKAnalyticsAPI.TortatixGameGetServerListEventStatus.ERROR;
                break;
        }
        OneSDKAnalyticsAPI.getInstance().tortatixGameGetServerListEvent(eventStatus, version, cnt, err);
    }

    /**
     * Serializes the SDK's identification object to JSON text with JsonUtil.
     */
    @Override
    public String getCommonIdentification() {
        return JsonUtil.toJson(OneSDKManagerAPI.INSTANCE.getOneSDKAPIAdvanced().onesdkGetCommonIdentification());
    }

    @Override
    public int getMainChannelID() {
        return OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkGetMainChannelId();
    }

    @Override
    public int getSubChannelID() {
        return OneSDKManagerAPI.INSTANCE.getOneSDKAPI().onesdkGetSubchannelId();
    }

    /**
     * Expects JSON with a required "funcName", an optional "map" object and an optional "array".
     * Returns "1" once the call is issued, and "0" when the function is unsupported or the JSON is
     * invalid. The real result arrives later through callBack. For example,
     * {"funcName":"f","map":{"k":1}} returns "1", and the later reply is delivered as code and
     * data.
     */
    @Override
    public String callChannelApi(String jsonString, final ISDKCompleteWithResultCallback callBack) {
        try {
            JSONObject object = new JSONObject(jsonString);
            final String funcName = object.getString("funcName");
            if (OneSDKManagerAPI.INSTANCE.getOneSDKAPIAdvanced().onesdkCommonIsSupportFunction(funcName)) {
                OneSDKParam oneSDKParam = null;
                JSONObject map = object.optJSONObject("map");
                // Without "map", the function is called with a null OneSDKParam.
                if (map != null) {
                    oneSDKParam = new OneSDKParam(Util.jsonObjectToHashMap(map));
                    // Positional arguments ride on the same OneSDKParam, so "array" is read only
                    // when "map" is present.
                    JSONArray array = object.optJSONArray("array");
                    if (array != null) {
                        oneSDKParam.setmObjects(Util.jsonArrayToObjectArray(array));
                    }
                }
                OneSDKManagerAPI.INSTANCE.getOneSDKAPIAdvanced().onesdkCommonCallFunction(funcName, oneSDKParam, new IOneSDKListener() {
                    @Override
                    public void onOneSDKListenerCallBack(int function, String data) {
                        try {
                            // The listener's int is passed back as "code" and its string as
                            // "data". If building this JSON fails, the callback is skipped and
                            // only a log entry remains.
                            JSONObject res = new JSONObject();
                            res.put("code", function);
                            res.put("data", data);
                            String result = res.toString();
                            callBack.onComplete(result);
                        } catch (JSONException e) {
                            Log.e(TAG, e.toString(), e);
                        }
                    }
                });
                return "1";
            } else {
                return "0";
            }
        } catch (JSONException e) {
            Log.e(TAG, e.toString(), e);
            return "0";
        }
    }


}
