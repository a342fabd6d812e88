/*
 * Contract between the game and a channel SDK, implemented by BaseSDK and its subclasses. It
 * covers setup, login and logout, payment, statistics and tracking events, channel and device
 * queries, and the forwarding of Activity lifecycle and input events. Many results come back
 * through the nested callback interfaces rather than return values, so a caller hands in its
 * callbacks and waits for one of their methods. initSDKAPI supplies the Activity that
 * implementations work with.
 */
package com.tortatix.wulin.sdk.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.wm.shh.wl.PlatformHelper;

import java.util.HashMap;

public interface ISDK {
    void initSDKAPI(Activity activity);
    /**
     * BaseSDK leaves both init overloads empty, so which one does any work depends on the
     * subclass.
     */
    void init(final int productCode, final String productKey, ISDKInitCallback initCallback, ISDKLoginCallback loginCallBack, ISDKLogoutCallback logoutCallBack);
    void init(ISDKInitCallback initCallback, ISDKLoginCallback loginCallback, ISDKLogoutCallback logoutCallback);
    String getUserId();
    String getToken();
    void login();
    void logout();
    /**
     * The payment outcome arrives on ISDKPayCallback, which has one method per outcome, each
     * carrying the role id.
     */
    void pay(String param, final ISDKPayCallback callback);
    void logEvent(String event, HashMap keyMap);

    // 统计用
    @Deprecated
    void submitCreateRoleUserinfo(String param, ISDKCompleteCallback callback);
    @Deprecated
    void submitLevelUpUserinfo(String param, ISDKCompleteCallback callback);
    @Deprecated
    void submitEnterServerUserinfo(String param, ISDKCompleteCallback callback);
    @Deprecated
    void submitExitServerUserinfo(String param, ISDKCompleteCallback callback);
    void submitFinishGuideUserinfo(String param, ISDKCompleteCallback callback);

    @Deprecated
    void uploadGameLoginCorrect(String userID);
    @Deprecated
    void uploadGameLoginError(String userID, String ErrorCode, String error_desc);

    /**
     * Several of these events name their parameters differently in BaseSDK; only position and type
     * carry over to an implementation.
     */
    void gameUpdateAssetEvent(int fullPackageSize, String speedtestTime, String downLoadTime, String timeCost);
    void trackEventRoleLogin(String userId, String roomId, String roleId);
    void trackEventRoleLoginError(String userId, String roleId, String roleName, String level, String error_desc);
    void trackEventRoleCreate(String userId, String roomId, String roleId);
    void trackEventRoleUpdate(String roleId);
    void trackEventRoleLogout(String roleId);
    void gameResReqEvent(int status, String productId, String costTime, String destCacheSize);
    void gameResDecEvent(int fullPackageSize, String speedtestTime);
    void gameGetServerListEvent(int status, String productId, String costTime, String serverUrl);

    /**
     * Logout reports success, or failure with a result string; login adds a cancel case and passes
     * the user id and token on success.
     */
    interface ISDKLogoutCallback {
        void onLogoutSucceed();
        void onLogoutFailed(String result);
    }

    interface ISDKLoginCallback {
        void onLoginSucceed(String userId, String token);
        void onLoginCancelled();
        void onLoginFailed(String result);
    }

    interface ISDKInitCallback {
        void onInitSucceed();
        void onInitFailed(String result);
    }

    /**
     * Failed and unknown outcomes add a result string to the role id; success and cancel carry the
     * role id alone.
     */
    interface ISDKPayCallback {
        void onPaySucceed(String roleId);
        void onPayFailed(String roleId, String result);
        void onPayUnkown(String roleId, String result);
        void onPayCancelled(String roleId);
    }

    /**
     * ISDKCompleteCallback signals completion with no data, while ISDKCompleteWithResultCallback
     * passes a result string.
     */
    interface ISDKCompleteCallback {
        void onComplete();
    }

    interface ISDKCompleteWithResultCallback {
        void onComplete(String result);
    }

    /**
     * BaseSDK answers true here and false for login and identification unless a subclass overrides
     * them.
     */
    boolean isHasInit();

    boolean isHasLogin();

    boolean isHasIdentification();

    // 渠道自身可能提供了监听退出游戏的view，需要上层先要收到原始事件，然后调用它的退出view，然后退出游戏
    interface ISDKExitCallback {
        void onChannelHasExitView();
        void onGameHasExitView();
    }

    boolean isDebug();

    void setDebug(boolean debug);

    int getChannelID();

    // 主渠道ID
    int getMainChannelID();

    int getSubChannelID();

    String getAppUUID();

    String getMediaID();

    String getAdSource();

    void getPhoneAsync(PlatformHelper.PlatformCallBack callBack);

    String getPhone();

    void startBindOrChangeBindPhone();

    void verifyPhoneState();

    void launchGameCenter();

    boolean isFromGameCenter();

    String getAdID();

    String getChannelName();

    String getBIName();

    void startScanCode();

    /**
     * One overload takes an int action, a data string and a callback string and returns a string;
     * the other takes a string action and answers through a result callback.
     */
    String callChannelApi(int action, String dataToChannelApi, String callback);

    String callChannelApi(String action, ISDKCompleteWithResultCallback callback);

    /**
     * Lifecycle and input hooks each take a completion callback; the boolean ones return false in
     * BaseSDK.
     */
    void onStart(ISDKCompleteCallback callback);

    void onPause(ISDKCompleteCallback callback);

    void onResume(ISDKCompleteCallback callback);

    void onStop(ISDKCompleteCallback callback);

    void onSaveInstanceState(Bundle outState, ISDKCompleteCallback callback);

    void onRestoreInstanceState(Bundle savedInstanceState, ISDKCompleteCallback callback);

    boolean onTouchEvent(MotionEvent event, ISDKCompleteCallback callback);

    /**
     * Only onKeyDown takes an ISDKExitCallback, so an implementation can report back whether the
     * channel or the game shows the exit view.
     */
    boolean onKeyDown(int keyCode, KeyEvent event, ISDKExitCallback callback);

    boolean onKeyUp(int keyCode, KeyEvent event, ISDKCompleteCallback callback);

    boolean onGenericMotionEvent(MotionEvent event, ISDKCompleteCallback callback);

    boolean dispatchKeyEvent(KeyEvent event, ISDKCompleteCallback callback);

    void onCreate(Bundle savedInstanceState, ISDKCompleteCallback callback);

    void onActivityResult(int requestCode, int resultCode, Intent data, ISDKCompleteCallback callback);

    void onWindowFocusChanged(boolean hasFocus, ISDKCompleteCallback callback);

    void onAttachedToWindow(ISDKCompleteCallback callback);

    void onDetachedFromWindow(ISDKCompleteCallback callback);

    void onConfigurationChanged(Configuration newConfig, ISDKCompleteCallback callback);

    void onNewIntent(Intent intent, ISDKCompleteCallback callback);

    void onTrimMemory(int level, ISDKCompleteCallback callback);

    void onRestart(ISDKCompleteCallback callback);

    void onDestroy(ISDKCompleteCallback callback);

    void onRelease(ISDKCompleteCallback callback);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, ISDKCompleteCallback callback);

    void openForum();

    void openWebViewActivity(int type, boolean isPortrait, boolean showBackButton, String url);

    int getVipLevel();

    /**
     * identify reports through ISDKCompleteCallback, and isForCheck is passed on to the
     * implementation unchanged.
     */
    void identify(boolean isForCheck, ISDKCompleteCallback callback);

    String getCommonIdentification();
}
