package com.dorrevik.util;

import android.content.Context;
import android.util.Log;

import com.dorrevik.data.to.AppReturnData;
import com.dorrevik.fragment.FloatFragment;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class SchemeUtil {
    /**
     * Set once by init and never replaced afterward; null until init runs with a non-null context.
     */
    private static SchemeStrategy IMPL = null;

    private static final String SCHEME_DANGLE_GAME_CENTER = "dlapp://com.diguayouxi/";

    public static final String PREF_KEY_SYG_ML_CHANNEL = "dj_syg_ml_channel";

    /**
     * Uses double-checked locking so only the first caller decides. Auth support (version 144 or
     * higher) wins outright. With the channel flag set, an installed PACKAGE_NAME gives
     * SchemeSygApp, else the other app gives SchemeDLApp, else SchemeSygApp. Without the flag, the
     * other app is preferred, then PACKAGE_NAME, and SchemeDLApp is the default when neither is
     * installed.
     */
    public static void init(Context context) {
        if (null == context) {
            Log.e("SchemeUtil", "init with null context");
            return;
        }

        // 优先判断是否能对接syg的授权
        if (IMPL == null) {
            synchronized (SchemeUtil.class) {
                if (IMPL == null) {
                    if (SchemeSygApp.isSupportSygAuthLogin(context)) {
                        IMPL = new SchemeSygApp();
                        return;
                    }
                    if (isSygMLChannelFlag(context)) {
                        if (Util.isAppInstalled(context, SchemeSygApp.PACKAGE_NAME)) {
                            IMPL = new SchemeSygApp();
                        } else if(Util.isAppInstalled(context, "com.diguayouxi")) {
                            IMPL = new SchemeDLApp();
                        } else {
                            IMPL = new SchemeSygApp();
                        }
                    } else if (Util.isAppInstalled(context, "com.diguayouxi")) {
                        IMPL = new SchemeDLApp();
                    } else if (Util.isAppInstalled(context, SchemeSygApp.PACKAGE_NAME)) {
                        IMPL = new SchemeSygApp();
                    } else {
                        IMPL = new SchemeDLApp();
                    }
                }
            }
        }
    }

    public static boolean isSygMLChannelFlag(Context context) {
        // Only a stored value of exactly 1 counts; the default of 0 means the flag is off.
        return Util.getFromSharedPreferences(PREF_KEY_SYG_ML_CHANNEL, context, 0) == 1;
    }

    public static boolean isSygMLSchemeMode(Context context) {
        init(context);
        return IMPL instanceof SchemeSygApp;
    }

    /**
     * Returns null if init has not yet succeeded.
     */
    public static SchemeStrategy getIMPL() {
        return IMPL;
    }

    public static boolean checkAndOpenGameCenter(final Context context, String schemeUrl) {
        init(context);
        return IMPL.checkAndOpenApp(context, schemeUrl);
    }

    public static void preDownloadApp(final Context context) {
        init(context);
        // An empty scheme with no install and no dialog asks the strategy for a silent background
        // download.
        IMPL.downloadApp(context, "", false, false);
    }

    public static void openUrl(final Context context, String url, String title, String schemeUrl) {
        // When the scheme can't be opened, including when the strategy only started a download,
        // the web URL is shown in a float web view instead.
        if (!checkAndOpenGameCenter(context, schemeUrl)) {
            FloatFragment.openFloatWebView(context, url, title);
        }
    }

    public static void openUrl(final Context context, String url, String title) {
        openUrl(context, url, "", title);
    }

    public static boolean openGameCenterDefault(Context context) {
        return checkAndOpenGameCenter(context, SCHEME_DANGLE_GAME_CENTER);
    }

    public static boolean openGameCenterGameDetail(Context context, String gameId) {
        // Builds a game-detail URL carrying this app's own package name and the given game id.
        return checkAndOpenGameCenter(context, SCHEME_DANGLE_GAME_CENTER + "gamedetail?pkgName=" + context.getPackageName() + "&resType=" + 5 + "&resId=" + gameId);
    }

    public static boolean openGameCenterUrl(Context context, String url) {
        String orgUrl = url;
        // Encodes the URL so it fits as one query value; for example, "a b&c" becomes "a+b%26c".
        // If encoding throws, the raw URL is used.
        try {
            url = URLEncoder.encode(orgUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return checkAndOpenGameCenter(context, SCHEME_DANGLE_GAME_CENTER + "webpage?url=" + url);
    }

    public static boolean openGameCenterVideoDetail(Context context, long id) {
        // SchemeSygApp rejects videodetail URLs in isValidScheme, so with that strategy this
        // returns false without downloading.
        return checkAndOpenGameCenter(context, SCHEME_DANGLE_GAME_CENTER + "videodetail?id=" + id);
    }

    public static boolean openGameCenterGiftDetail(Context context, String id, String mid) {
        return checkAndOpenGameCenter(context, "dlappgift://com.diguayouxi/gift?id=" + id + "&mid=" + mid);
    }

    public interface AppAuthListener {
        void onReceive(AppReturnData authResult);
    }

    public static void openGameCenterAuth(final Context context, String from, String method, AppAuthListener listener) {
        // Results arrive asynchronously through listener.onReceive, and only when the strategy can
        // launch the auth URL.
        init(context);
        IMPL.loginByApp(context, from, method, listener);
    }
}
