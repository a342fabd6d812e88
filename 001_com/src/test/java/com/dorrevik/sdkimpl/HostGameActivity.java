package com.dorrevik.sdkimpl;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.dorrevik.LoginInfo;
import com.dorrevik.SdkImpl;
import com.dorrevik.UserInfo;
import com.dorrevik.base.Callback;
import com.dorrevik.base.IDorrevikSdk;
import com.dorrevik.base.LifecycleListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The example host: a game activity whose base library loads the SDK plug-in. It creates SdkImpl,
 * forwards its lifecycle through the plug-in's LifecycleListener, and makes the calls the base
 * library makes (initSdk with the game's config, then login, pay, role data ...). Every result the
 * plug-in returns through base.Callback is printed and kept in {@link #heard}, one line a result:
 * "login onSuccess umid=... token=...", "pay onFailed ...", "exit onCancel".
 */
public class HostGameActivity extends Activity {
    /** The game's config as the base library hands it to initSdk (001's app on the SDK API). */
    static Map<String, String> gameConfig() {
        Map<String, String> config = new HashMap<>();
        config.put("MERCHANT_ID", "1");
        config.put("APP_ID", "1001");
        config.put("SERVER_SEQ_NUM", "1");
        config.put("APP_KEY", "dcnappkey1001");
        return config;
    }

    final IDorrevikSdk sdk = new SdkImpl();
    final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
    private final LifecycleListener lifecycle = sdk.getLifecycleListener();

    /** The base library's callback for one call: prints and keeps what the plug-in reports. */
    <T> Callback<T> report(final String call) {
        return new Callback<T>() {
            @Override
            public void onSuccess(T result) {
                hear(call + " onSuccess" + (result == null ? "" : " " + describe(result)));
            }

            @Override
            public void onFailed(String message) {
                hear(call + " onFailed " + message);
            }

            @Override
            public void onCancel() {
                hear(call + " onCancel");
            }
        };
    }

    private void hear(String line) {
        System.out.println("host: " + line);
        heard.add(line);
    }

    private static String describe(Object result) {
        if (result instanceof LoginInfo) {
            LoginInfo l = (LoginInfo) result;
            return "umid=" + l.getUmid() + " token=" + l.getToken() + " checkTokenUrl=" + l.getCheckTokenUrl();
        }
        if (result instanceof UserInfo) {
            UserInfo u = (UserInfo) result;
            return "umid=" + u.getUmid() + " userName=" + u.getUserName() + " phone=" + u.getPhone()
                    + " vip=" + u.getVip();
        }
        return String.valueOf(result);
    }

    /** The base library's start: init the plug-in with the game's config. */
    void initSdk() {
        sdk.initSdk(this, gameConfig(), report("initSdk"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The game's own AppCompat theme: the SDK's web pages (member centre) inflate design widgets
        // in the game activity's theme.
        setTheme(getResources().getIdentifier("Theme.AppCompat.Light.NoActionBar", "style", getPackageName()));
        super.onCreate(savedInstanceState);
        lifecycle.onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycle.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycle.onResume(this);
    }

    @Override
    protected void onPause() {
        lifecycle.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycle.onStop(this);
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        lifecycle.onRestart(this);
    }

    @Override
    protected void onDestroy() {
        lifecycle.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        lifecycle.onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        lifecycle.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        lifecycle.onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        lifecycle.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
