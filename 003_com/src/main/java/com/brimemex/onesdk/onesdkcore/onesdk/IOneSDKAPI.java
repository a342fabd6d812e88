/*
 * Declares the calls a game makes into the channel layer: mirrors of the activity lifecycle
 * events, init, login, logout, pay, role reports and getters. OneSDKManagerAPI returns its channel
 * typed as this interface. Login and logout take no callback. The only login and logout callbacks
 * this interface offers are the ones passed to onesdkInit, so it has to run before their results
 * can be received.
 */
package com.brimemex.onesdk.onesdkcore.onesdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKOrderParams;
import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKUserInfo;

/** The OneSDK API a game calls: activity lifecycle, init, login, pay, role data and getters. */
public interface IOneSDKAPI {
    /**
     * Each lifecycle method takes the matching activity arguments plus an ICompleteCallback for
     * when the channel has handled the event.
     */
    void onCreate(Bundle savedInstanceState, IOneSDKAPICallback.ICompleteCallback callback);

    void onStart(IOneSDKAPICallback.ICompleteCallback callback);

    void onRestart(IOneSDKAPICallback.ICompleteCallback callback);

    void onResume(IOneSDKAPICallback.ICompleteCallback callback);

    void onPause(IOneSDKAPICallback.ICompleteCallback callback);

    void onStop(IOneSDKAPICallback.ICompleteCallback callback);

    void onDestroy(IOneSDKAPICallback.ICompleteCallback callback);

    void onActivityResult(int requestCode, int resultCode, Intent data, IOneSDKAPICallback.ICompleteCallback callback);

    void onConfigurationChanged(Configuration newConfig, IOneSDKAPICallback.ICompleteCallback callback);

    void onNewIntent(Intent intent, IOneSDKAPICallback.ICompleteCallback callback);

    void onAttachedToWindow(IOneSDKAPICallback.ICompleteCallback callback);

    void onDetachedFromWindow(IOneSDKAPICallback.ICompleteCallback callback);

    void onSaveInstanceState(Bundle outState, IOneSDKAPICallback.ICompleteCallback callback);

    void onRestoreInstanceState(Bundle savedInstanceState, IOneSDKAPICallback.ICompleteCallback callback);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, IOneSDKAPICallback.ICompleteCallback callback);

    void onRelease(IOneSDKAPICallback.ICompleteCallback callback);

    /**
     * Returns a boolean, as Activity.onKeyDown does. The exit callback separates a game-drawn exit
     * view from a channel exit view that the player confirmed.
     */
    boolean onKeyDown(int keyCode, KeyEvent event, IOneSDKAPICallback.IExitCallback callback);

    /**
     * Takes the game's app id and key together with the three callbacks that init, login and
     * logout report through.
     */
    void onesdkInit(int appId, String appKey, IOneSDKAPICallback.IInitCallback initCallback,
                    IOneSDKAPICallback.ILoginCallback loginCallback, IOneSDKAPICallback.ILogoutCallback logoutCallback);

    void onesdkLogin();

    void onesdkLogout();

    /**
     * The result comes through one of IPayCallback's four cases: success, failure with a code,
     * cancel, or unknown with a code.
     */
    void onesdkPay(OneSDKOrderParams orderParams, IOneSDKAPICallback.IPayCallback payCallback);

    /**
     * The four submit methods take the same OneSDKUserInfo type at different moments: role
     * creation, entering a server, level up and leaving the server.
     */
    void onesdkSubmitCreateRoleUserinfo(OneSDKUserInfo userInfo, IOneSDKAPICallback.ICompleteCallback callback);

    void onesdkSubmitEnterServerUserinfo(OneSDKUserInfo userInfo, IOneSDKAPICallback.ICompleteCallback callback);

    void onesdkSubmitLevelUpUserinfo(OneSDKUserInfo userInfo, IOneSDKAPICallback.ICompleteCallback callback);

    void onesdkSubmitExitServerUserinfo(OneSDKUserInfo userInfo, IOneSDKAPICallback.ICompleteCallback callback);

    /**
     * The getters return values synchronously and take no callback.
     */
    int onesdkGetChannelId();

    String onesdkGetChannelName();

    String onesdkGetBIName();

    String onesdkGetAppUUID();

    String onesdkGetUserId();

    String onesdkGetToken();

    int onesdkGetMainChannelId();

    int onesdkGetSubchannelId();

    boolean onesdkIsHasLogin();

    boolean onesdkIsDebug();

    void onesdkSetDebug(boolean debug);
}
