/*
 * Shows the user-terms page in a WebViewDialog and, when the user agrees, records the agreement,
 * starts the SDK and saves the result. setup stores the game data first; showUserTerm and
 * agreeUserTerm then work from the stored context and channel.
 */
package com.brimemex.userterm;

import android.content.Context;
import android.view.Window;

import com.brimemex.fatigue.util.ContextUtil;
import com.brimemex.fatigue.util.Logger2;
import com.brimemex.userterm.util.UserTermStorage;
import com.brimemex.userterm.ui.WebViewDialog;

class UserTermPresenter {
    /**
     * Static, so the agreement is shared by every presenter instance for the life of the process.
     */
    private static boolean agreed = false;

    private Context context;
    private int gameId;
    private String appName;
    private int channel;
    private boolean dialogShown = false;

    void setup(Context context, int gameId, String appName, int channel) {
        this.context = context;
        this.gameId = gameId;
        this.appName = appName;
        this.channel = channel;
    }


    /**
     * Replaces the context given to setup, so the dialog and any later agreeUserTerm use this one.
     */
    void showUserTerm(Context context) {
        this.context = context;
        String url = getComplianceUrl();
        showWebDialog(url, false);
    }

    private String getComplianceUrl() {
        String baseUrl;
        // Channel 154 gets the second protocol page; every other channel gets the first.
        if (channel != 154) {
            baseUrl = "https://protocol.game.example/www/protocolList.html";
        } else {
            baseUrl = "https://wap.portal.example/protocol";
        }
        Logger2.info("FatiguePlatform", "getComplianceUrlByChannel url=" + baseUrl);
        return baseUrl;
    }

    private void showWebDialog(String url, boolean refresh) {
        WebViewDialog webDialog = new WebViewDialog(context);
        webDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        webDialog.configure(url, refresh, channel);
        // The dialog is built and configured first, but shown only if ContextUtil accepts the
        // context.
        if (!ContextUtil.isValid("UserTerm", context)) {
            Logger2.warn("UserTerm", "openUrlOnWebView context not invalid!!!");
            return;
        }
        webDialog.show();
    }


    void agreeUserTerm() {
        Logger2.info("UserTerm", "UserTerm agreeUserTerm");
        agreed = true;
        // The SDK is started before the agreement is saved.
        initSdk(context);
        UserTermStorage.save(context);
    }

    /**
     * Passes the application context, or null when no context was set, to UserTermInitializer.
     */
    private void initSdk(Context context){
        Context applicationContext = null;
        if (context != null) {
            applicationContext = context.getApplicationContext();
        }
        UserTermInitializer.INSTANCE.initSdk(applicationContext);
    }

}
