/*
 * Base ISDK implementation in which every method is a no-op or returns a fixed default, so a
 * channel subclass overrides only what it supports. Its only state is the Activity that initSDKAPI
 * stores in a public field for subclasses. No base method invokes the callback it receives, so a
 * caller waiting on one gets no answer unless a subclass overrides that method.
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

public class BaseSDK implements ISDK {

    /**
     * Null until initSDKAPI runs, so subclasses that need the Activity must be given it first.
     */
    public Activity activity = null;

    public void initSDKAPI(final Activity activity) {
        this.activity = activity;
    }

    /**
     * Both init overloads do nothing here, so the init callback fires only if a subclass overrides
     * the overload the caller uses.
     */
    public void init(final int productCode, final String productKey, ISDKInitCallback initCallback, ISDKLoginCallback loginCallback, ISDKLogoutCallback logoutCallback) {}

    public void init(ISDKInitCallback initCallback, ISDKLoginCallback loginCallback, ISDKLogoutCallback logoutCallback) {}

    public void login() {}

    public void logout() {}

    /**
     * pay never answers its ISDKPayCallback in the base class.
     */
    public void pay(String param, final ISDKPayCallback callback) {}

    public void submitCreateRoleUserinfo(String param, ISDKCompleteCallback callback) {}

    public void submitLevelUpUserinfo(String param, ISDKCompleteCallback callback) {}

    public void submitEnterServerUserinfo(String param, ISDKCompleteCallback callback) {}

    public void submitExitServerUserinfo(String param, ISDKCompleteCallback callback) {}

    /**
     * The channel id defaults to -1, while the main and sub channel ids default to 0.
     */
    public int getChannelID() {
        return -1;
    }

    public int getMainChannelID() {
        return 0;
    }

    public String getAppUUID() {
        return "";
    }

    public int getSubChannelID() {
        return 0;
    }

    /**
     * The media id default is the string "-1", not the empty string that most other string getters
     * here return.
     */
    public String getMediaID() {
        return "-1";
    }

    public String getAdSource() {
        return "";
    }

    public void getPhoneAsync(PlatformHelper.PlatformCallBack callBack) {}

    @Override
    public String getAdID() {
        return "";
    }

    public String getChannelName() {
        return "";
    }

    public String getBIName() {
        return "";
    }

    public void uploadGameLoginCorrect(String userID) {}

    public void uploadGameLoginError(String userID, String ErrorCode, String error_desc) {}

    /**
     * Reports not identified and not logged in, while isHasInit reports true, so a caller checking
     * init state sees the base as already initialised.
     */
    public boolean isHasIdentification() {
        return false;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, ISDKCompleteCallback callback) {}

    public boolean isHasInit() {
        return true;
    }

    public boolean isHasLogin() {
        return false;
    }

    public boolean isDebug() {
        return false;
    }

    public void setDebug(boolean debug) {}

    public String getPhone() { return  ""; }

    public void startBindOrChangeBindPhone() {
    }

    public void verifyPhoneState() {
    }
    public void launchGameCenter() {
    }

    public boolean isFromGameCenter() {
        return false;
    }

    public void startScanCode() {
    }

    public void onStart(ISDKCompleteCallback callback) {}

    public void onSaveInstanceState(Bundle outState, ISDKCompleteCallback callback) {}

    public void onRestoreInstanceState(Bundle savedInstanceState, ISDKCompleteCallback callback) {}

    public void onResume(ISDKCompleteCallback callback) {}

    public void onPause(ISDKCompleteCallback callback) {}

    public void onStop(ISDKCompleteCallback callback) {}

    public void onWindowFocusChanged(boolean hasFocus, ISDKCompleteCallback callback) {}

    public void onAttachedToWindow(ISDKCompleteCallback callback) {}

    public void onDetachedFromWindow(ISDKCompleteCallback callback) {}

    public void onConfigurationChanged(Configuration newConfig, ISDKCompleteCallback callback) {}

    public void onNewIntent(Intent intent, ISDKCompleteCallback callback) {}

    public void onTrimMemory(int level, ISDKCompleteCallback callback) {}

    public void onRestart(ISDKCompleteCallback callback) {}

    public boolean onTouchEvent(MotionEvent event, ISDKCompleteCallback callback) {
        return false;
    }

    /**
     * Key and motion hooks return false and never call their callbacks, and onKeyDown never calls
     * its exit callback.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event, ISDKExitCallback callback) {
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event, ISDKCompleteCallback callback) {
        return false;
    }

    public boolean onGenericMotionEvent(MotionEvent event, ISDKCompleteCallback callback) {
        return false;
    }

    public boolean dispatchKeyEvent(KeyEvent event, ISDKCompleteCallback callback) {
        return false;
    }

    public void onCreate(Bundle savedInstanceState, ISDKCompleteCallback callback) {}

    public void onActivityResult(int requestCode, int resultCode, Intent data, ISDKCompleteCallback callback) {}

    public void onDestroy(ISDKCompleteCallback callback) {}

    public void onRelease(ISDKCompleteCallback callback) {}

    /**
     * This overload returns an empty string, whereas the String-action overload returns null.
     */
    public String callChannelApi(int action, String dataToChannelApi, String callback) { return ""; }

    public void gameUpdateAssetEvent(int fullPackageSize, String speedtestTime, String downLoadTime, String timeCost) {}

    public void trackEventRoleLogin(String userId, String roomId, String roleId) {}

    public void trackEventRoleLoginError(String userId, String roleId, String roleName, String level, String errorCode) {}

    public void trackEventRoleCreate(String userId, String roomId, String roleId) {}

    public void trackEventRoleUpdate(String roleId) {}

    public void trackEventRoleLogout(String roleId) {}

    public void gameResReqEvent(int type, String status, String costTime, String destCacheSize) {}

    public void gameResDecEvent(int type, String result) {}

    public void gameGetServerListEvent(int type, String status, String costTime, String serverUrl) {}

    public void openForum() {
    }

    public void openWebViewActivity(int type, boolean isPortrait, boolean showBackButton, String title) {
    }

    public int getVipLevel() { return 0; }

    public void identify(boolean isForCheck, ISDKCompleteCallback callback) {}

    public void submitFinishGuideUserinfo(String param, ISDKCompleteCallback callback) {}

    @Override
    public String getUserId() {
        return "";
    }

    @Override
    public String getToken() {
        return "";
    }

    /**
     * Events are dropped; keyMap is a raw HashMap with no declared key or value types.
     */
    @Override
    public void logEvent(String event, HashMap keyMap) {

    }

    /**
     * Returns null, unlike the empty strings of getUserId and getToken, so callers must check for
     * null.
     */
    @Override
    public String getCommonIdentification() {
        return null;
    }

    @Override
    public String callChannelApi(String action, ISDKCompleteWithResultCallback callback) {
        return null;
    }

}
