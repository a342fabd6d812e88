/*
 * Implements SchemeStrategy for the app whose package is PACKAGE_NAME. It reads that app's
 * installed versionCode and checks whether the scheme URL's prefix works at that version. If it
 * does, the URL is launched in that app; if not, the code falls back to getting the app's APK. The
 * download URL, MD5 and size come from shared preferences under the KEY_SYG_* keys, and a
 * downloaded file counts as usable only when its MD5 matches. loginByApp registers a broadcast
 * receiver before launching the auth URL, so the app's reply reaches the listener, and removes it
 * again on reply or when launch fails.
 */
package com.dorrevik.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dorrevik.data.to.AppReturnData;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.fragment.DownloadAppFragment;
import com.dorrevik.impl.Dorrevik;
import com.dorrevik.receiver.AppThirdLoginReceiver;
import com.dorrevik.util.download.FileDownloader;
import com.dorrevik.util.udid.FileUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;

public class SchemeSygApp implements SchemeStrategy {
    private static final String TAG = "SchemeSygApp";
    public static final String PACKAGE_NAME = "com.dorrevik.syg";
    public static final String KEY_SYG_DOWNLOAD_URL = "dj_syg_download_url";
    public static final String KEY_SYG_FILE_MD5 = "dj_syg_file_md5";
    public static final String KEY_SYG_FILE_SIZE = "dj_syg_file_size";
    /**
     * URL prefixes matched with startsWith; SCHEME_GAME_DETAIL, SCHEME_VIDEO_DETAIL and
     * SCHEME_WEB_PAGE all begin with SCHEME_BASE, so any check against SCHEME_BASE also matches
     * them.
     */
    private static final String SCHEME_GIFT                         = "dlappgift://com.diguayouxi/gift?";
    private static final String SCHEME_BASE                             = "dlapp://com.diguayouxi/";
    private static final String SCHEME_GAME_DETAIL                      = "dlapp://com.diguayouxi/gamedetail?";
    private static final String SCHEME_VIDEO_DETAIL                     = "dlapp://com.diguayouxi/videodetail?";
    private static final String SCHEME_AUTH                             = "sygappauth://com.dorrevik.syg/auth?";
    private static final String SCHEME_WEB_PAGE                         = "dlapp://com.diguayouxi/webpage?";

    /**
     * Minimum installed versionCode for each feature; an app that is not installed reads as 0 and
     * so fails every threshold.
     */
    private static final int WECHAT_LOGIN_SUPPORT_VERSION = 120;
    private static final int SYG_AUTH_LOGIN_SUPPORT_VERSION = 144;
    private static final int GAME_CENTER_SUPPORT_SCHEME_VERSION = 103;
    private static final int GAME_CENTER_THIRD_LOGIN_VERSION = 103;
    private static final int GIFT_SUPPORT_VERSION               = 107;

    private static final String APK_NAME = "syg.apk";

    /**
     * Static, so it is shared by every instance; it is set only on the background-download path
     * and cleared when that download reports back.
     */
    private static boolean isDownloading = false;

    /**
     * At most one auth-reply receiver is held at a time; it is registered on the application
     * context and must be unregistered there too.
     */
    private AppThirdLoginReceiver receiver;

    @Override
    public boolean checkAndOpenApp(final Context context, String schemeUrl) {
        LogUtil.d(TAG, "checkAndOpenApp " + schemeUrl);
        if (!isValidScheme(schemeUrl)) {
            LogUtil.d(TAG, "checkAndOpenApp isScheme=false, " + schemeUrl);
            return false;
        }

        if (isSupportScheme(context, schemeUrl)) {
            LogUtil.d(TAG, "checkAndOpenApp supportScheme " + schemeUrl);
            return launchApp(context, schemeUrl);
        } else {
            downloadApp(context, schemeUrl, true, true);
            return false;
        }
    }

    /**
     * The 103 floor applies first, then a per-prefix threshold. With versionCode 105, a gift URL
     * fails (needs 107) while a gamedetail URL passes. The auth threshold is also 103, so auth
     * URLs pass whenever the floor passes.
     */
    private boolean isAppVersionSupportScheme(int versionCode, String schemeUrl) {
        if (versionCode < GAME_CENTER_SUPPORT_SCHEME_VERSION) {
            return false;
        }

        if (TextUtils.isEmpty(schemeUrl)) {
            return false;
        }

        if (schemeUrl.startsWith(SCHEME_AUTH)) {
            return versionCode >= GAME_CENTER_THIRD_LOGIN_VERSION;
        }
        if (schemeUrl.startsWith(SCHEME_GIFT)) {
            return versionCode >= GIFT_SUPPORT_VERSION;
        }
        if (schemeUrl.startsWith(SCHEME_GAME_DETAIL)
                || schemeUrl.startsWith(SCHEME_WEB_PAGE)
                || schemeUrl.startsWith(SCHEME_BASE)) {
            return true;
        }
        return false;
    }

    private boolean isValidScheme(String schemeUrl) {
        if (TextUtils.isEmpty(schemeUrl)) {
            return false;
        }
        // This check must come before the SCHEME_BASE test below, because a videodetail URL also
        // starts with SCHEME_BASE and would otherwise be accepted.
        if (schemeUrl.startsWith(SCHEME_VIDEO_DETAIL)) {
            return false;
        }
        return schemeUrl.startsWith(SCHEME_BASE) || schemeUrl.startsWith(SCHEME_AUTH) || schemeUrl.startsWith(SCHEME_GIFT);
    }

    private boolean isSupportScheme(Context context, String schemeUrl) {
        // A result of 0 means the package was not found, so nothing can be launched and the caller
        // goes to the download path.
        int versionCode = getInstalledSygVersionCode(context);
        if (versionCode == 0) {
            return false;
        }

        return isAppVersionSupportScheme(versionCode, schemeUrl);
    }

    /**
     * Static so SchemeUtil.init can ask before any strategy exists; true only when the installed
     * versionCode is at least 144.
     */
    public static boolean isSupportSygAuthLogin(Context context) {
        return getInstalledSygVersionCode(context) >= SYG_AUTH_LOGIN_SUPPORT_VERSION;
    }

    public static boolean isSupportWechatLogin(Context context) {
        return getInstalledSygVersionCode(context) >= WECHAT_LOGIN_SUPPORT_VERSION;
    }

    /**
     * Returns 0 instead of throwing when the package is not installed; callers rely on 0 failing
     * every threshold.
     */
    private static int getInstalledSygVersionCode(Context context) {
        int versionCode = 0;
        try {
            versionCode = context.getPackageManager().getPackageInfo(PACKAGE_NAME, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    private boolean launchApp(Context context, String schemeUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(schemeUrl));
        // Restricting the intent to PACKAGE_NAME keeps other apps that handle the same scheme from
        // receiving it.
        intent.setPackage(PACKAGE_NAME);

        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK
            // throws, so the flag is added only in that case.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // Any launch failure, such as no matching activity, is caught and reported as false so
        // callers can fall back or clean up.
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void downloadApp(final Context context, String schemeUrl, final boolean installOnDownloaded, boolean showDialog) {
        // An empty URL is treated as the base scheme, so preDownloadApp's "" still goes through
        // the version check below.
        if (TextUtils.isEmpty(schemeUrl)) {
            schemeUrl = SCHEME_BASE;
        }

        // If the installed version already handles this URL there is nothing to download.
        if (isSupportScheme(context, schemeUrl)) {
            return;
        }

        // 正在下载，不要重复下载
        if (isDownloading) {
            return;
        }

        // Both values come from shared preferences; with no stored URL the method logs and gives
        // up below.
        final String url = Util.getFromSharedPreferences(KEY_SYG_DOWNLOAD_URL, context);
        final String fileMd5 = Util.getFromSharedPreferences(KEY_SYG_FILE_MD5, context);

        final String filePath = FileDownloader.getDownloadDir(context) + APK_NAME;

        if (TextUtils.isEmpty(url)) {
            Log.e(TAG, "syg download url is empty");
            return;
        }

        File file = new File(filePath);
        // The MD5 comparison ignores case. A file already on disk with a matching hash is reused,
        // and is installed only if the caller asked for it.
        boolean validApk = file.exists() && MD5.getFileMD5(file).equalsIgnoreCase(fileMd5);
        if (validApk) {
            isDownloading = false;
            if (installOnDownloaded) {
                FileUtil.installApk(context, filePath);
            }
            return;
        }

        // The dialog path hands the download to DownloadAppFragment and does not set
        // isDownloading; only the background path below does.
        if (showDialog) {
            showDownloadAppFragment(context, schemeUrl);
        } else {
            FileDownloader downloadThread = new FileDownloader(context, APK_NAME, url, new FileDownloader.DownloadCallback() {
                @Override
                public void onResult(int status) {
                    // Cleared before the result checks so that a later call can retry after either
                    // success or failure.
                    isDownloading = false;
                    if (status != 1) {
                        new Handler(context.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context.getApplicationContext(), "下载失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                        return;
                    }

                    File file = new File(filePath);
                    // The file is hashed again after download; a mismatch shows a
                    // verification-failed toast instead of installing.
                    boolean validApk = file.exists() && MD5.getFileMD5(file).equalsIgnoreCase(fileMd5);

                    // 下载成功
                    if (validApk) {
                        if (installOnDownloaded) {
                            FileUtil.installApk(context, filePath);
                        }
                    }
                    else {
                        new Handler(context.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context.getApplicationContext(), "下载文件校验失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });

            // Set before start so that a second call while the thread runs returns at the
            // isDownloading check.
            isDownloading = true;
            downloadThread.start();
        }
    }

    /**
     * Needs the live activity held by the Dorrevik instance; without one no dialog is shown and
     * nothing is downloaded.
     */
    private void showDownloadAppFragment(Context context, String schemeUrl) {
        Dorrevik instance = Dorrevik.getInstance();
        if (instance == null || instance.mActivity == null) {
            return;
        }

        // Auth URLs pass source 4 to the dialog and every other URL passes 1; the file size
        // defaults to 0L when not stored.
        int fromSource = 1;
        if (schemeUrl.startsWith(SCHEME_AUTH)) {
            fromSource = 4;
        }

        String url = Util.getFromSharedPreferences(KEY_SYG_DOWNLOAD_URL, context);
        long fileSize = Util.getFromSharedPreferences(KEY_SYG_FILE_SIZE, context, 0L);
        DownloadAppFragment.openDownloadDialog(instance.mActivity, fromSource, APK_NAME, url, fileSize);
    }

    @Override
    public void loginByApp(final Context context, String from, String method, final SchemeUtil.AppAuthListener listener) {
        String schemeUrl = SCHEME_AUTH + "from=ngsdk&appId=" + from + "&method=" + method + "&cid=" + Util.getPackageChannel(context) + "&pkg=" + context.getPackageName();
        if (!isSupportScheme(context, schemeUrl)) {
            downloadApp(context, schemeUrl, true, true);
            return;
        }

        // A receiver left over from an earlier login is dropped first, so only one is registered
        // and the null check below always passes.
        if (receiver != null) {
            context.getApplicationContext().unregisterReceiver(receiver);
            receiver = null;
        }
        if (receiver == null) {
            IntentFilter filter = new IntentFilter();
            // The action includes the app id, so only replies addressed to this app's id reach the
            // receiver.
            String action = "com.dorrevik.syg.auth." + Dorrevik.getAppId();
            filter.addAction(action);
            receiver = new AppThirdLoginReceiver();
            receiver.setAction(action);
            receiver.setReceiveListener(new AppThirdLoginReceiver.OnReceiveData() {
                @Override
                public void received(Intent intent) {
                    // One-shot: the receiver removes itself on the first reply before handling it.
                    context.getApplicationContext().unregisterReceiver(receiver);
                    receiver = null;
                    // A missing intent or empty "sygresult" extra reaches the listener as null.
                    if (null == intent) {
                        listener.onReceive(null);
                        return;
                    }
                    String result = intent.getStringExtra("sygresult");
                    if (TextUtils.isEmpty(result)) {
                        listener.onReceive(null);
                        return;
                    }
                    // The result is decrypted, then parsed as JSON; a parse failure leaves
                    // returnData null, and the listener gets null.
                    String resultDecode = DatabaseUtil.decryptBody(result);
                    Log.d(TAG, "result received");
                    Gson gson = new Gson();
                    AppReturnData returnData = null;
                    try {
                        returnData = gson.fromJson(resultDecode, new TypeToken<AppReturnData>() {
                        }.getType());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    listener.onReceive(returnData);
                }
            });
            context.getApplicationContext().registerReceiver(receiver, filter);
        }
        // If the launch fails no reply can arrive, so the receiver just registered is removed
        // again.
        if (!launchApp(context, schemeUrl) && receiver != null) {
            context.getApplicationContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
