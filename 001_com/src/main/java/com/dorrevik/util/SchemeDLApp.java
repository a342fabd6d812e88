/*
 * Opens a companion game-center app through custom-scheme URLs, or downloads it when it is missing
 * or too old for the requested scheme. isSupportScheme reads the installed package's version code
 * and isAppVersionSupportScheme compares it with a per-scheme minimum; checkAndOpenApp and
 * loginByApp launch on success and fall back to downloadApp otherwise. The download path either
 * shows DownloadAppFragment or fetches the APK directly, compares the result of MD5.getFileMD5
 * with a stored value and installs it. loginByApp also registers a one-shot broadcast receiver
 * that hands the app's reply to the caller.
 */
package com.dorrevik.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dorrevik.data.to.AppReturnData;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.download.DownloadFile;
import com.dorrevik.download.FileDownloader;
import com.dorrevik.download.IDownloadListener;
import com.dorrevik.fragment.DownloadAppFragment;
import com.dorrevik.impl.Dorrevik;
import com.dorrevik.receiver.AppThirdLoginReceiver;
import com.dorrevik.util.udid.FileUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;

public class SchemeDLApp implements SchemeStrategy {

  private static final String TAG = "SchemeDLApp";
  private static final int GAME_CENTER_SUPPORT_SCHEME_VERSION = 820;
  private static final int GAME_CENTER_VIDEO_DETAIL_VERSION = 865;
  private static final int GAME_CENTER_THIRD_LOGIN_GIFT_VERSION = 875;
  private static final int GAME_CENTER_SACN_LOGIN_VERSION = 870;
  public static final String GAME_CENTER_PACKAGE = "com.diguayouxi";
  private static final String SCHEME_BASE = "dlapp://com.diguayouxi/";
  private static final String SCHEME_GAME_DETAIL = "dlapp://com.diguayouxi/gamedetail?";
  private static final String SCHEME_GIFT = "dlappgift://com.diguayouxi/gift?";
  private static final String SCHEME_VIDEO_DETAIL = "dlapp://com.diguayouxi/videodetail?";
  private static final String SCHEME_WEB_PAGE = "dlapp://com.diguayouxi/webpage?";
  private static final String SCHEME_AUTH = "dlappauth://com.diguayouxi/auth?";
  private static final int GAME_CENTER_TYPE_SCAN_CODE_LOGIN = 1;
  private static final int GAME_CENTER_TYPE_VIDEO_DETAIL = 2;
  private static final int GAME_CENTER_TYPE_THIRD_LOGIN_AND_GIFT = 3;

  private static final String GAME_APP_NAME = "dl.apk";

  private static boolean isDownloading = false;

  private boolean isValidScheme(String pendingIntent) {
    if (TextUtils.isEmpty(pendingIntent)) {
      return false;
    }
    // Only the three scheme roots are accepted; the detail, web-page and video prefixes all start
    // with SCHEME_BASE and pass through it.
    return pendingIntent.startsWith(SCHEME_BASE)
            || pendingIntent.startsWith(SCHEME_GIFT)
            || pendingIntent.startsWith(SCHEME_AUTH);
  }

  @Override
  public boolean checkAndOpenApp(Context context, String pendingIntent) {
    LogUtil.d(TAG, "checkAndOpenApp " + pendingIntent);
    if (!isValidScheme(pendingIntent)) {
      LogUtil.d(TAG, "checkAndOpenApp isScheme=false, " + pendingIntent);
      return false;
    }

    if (isSupportScheme(context, pendingIntent)) {
      LogUtil.d(TAG, "checkAndOpenApp supportScheme " + pendingIntent);
      return launchApp(context, pendingIntent);
    } else {
        // Starts the download fallback with auto-install and a dialog, yet still returns false
        // because nothing was opened.
        downloadApp(context, pendingIntent, true, true);
    }
    return false;
  }

  @Override
  public void downloadApp(final Context context, String url, final boolean autoInstall, boolean showDialog) {
    if (TextUtils.isEmpty(url)) {
      // An empty url is treated as the base scheme, which needs only the minimum version, so an
      // installed app at or above it skips the download.
      url = SCHEME_BASE;
    }
    boolean isSupport = isSupportScheme(context, url);
    if (isSupport) {
      return;
    }
    final String gameCenterUrl = Util.getFromSharedPreferences("dj_key_game_center_url", context);
    final String gameCenterMD5 = Util.getFromSharedPreferences("dj_KEY_GAME_CENTER_MD5", context);
    String savePath = FileDownloader.getDownloadDir() + File.separator + GAME_APP_NAME;
    // Without a stored download URL nothing can be fetched, so the dialog is not shown either.
    if (TextUtils.isEmpty(gameCenterUrl)) {
      Log.e(TAG, "gameCenterUrl is empty");
      return;
    }

    if (showDialog) {
      showDownloadAppFragment(context, url);
    } else {
      FileDownloader fd = FileDownloader.getInstance();
      DownloadFile df = new DownloadFile();
      df.downloadUrl = gameCenterUrl;
      df.fileSize = 0;
      df.savePath = savePath;
      fd.startDownload(df, new IDownloadListener() {

        @Override
        public void onProgressUpdate(long completed, long total) {
        }

        @Override
        public void onDownloadSuccess(final String filePath) {
          File file = new File(filePath);
          // A missing file counts as failed verification; otherwise the computed value is compared
          // to the stored one ignoring case.
          boolean verify = file.exists() ?
                  MD5.getFileMD5(file).equalsIgnoreCase(gameCenterMD5) :
                  false;
          if (verify) {
            if (autoInstall) {
              FileUtil.installApk(context, filePath);
            }
          } else {
            // Toasts are posted to the main looper so they are created on the UI thread whichever
            // thread runs this callback.
            new Handler(context.getMainLooper()).post(new Runnable() {
              @Override
              public void run() {
                Toast.makeText(context.getApplicationContext(), "下载文件校验失败", Toast.LENGTH_SHORT).show();
              }
            });
          }
        }

        @Override
        public void onDownloadError(int arg0) {
          new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
              Toast.makeText(context.getApplicationContext(), "下载失败", Toast.LENGTH_SHORT).show();
            }
          });
        }
      });
    }
  }

  /**
   * The currently registered auth receiver, if any; kept per instance so a later login request can
   * unregister the earlier one first.
   */
  private AppThirdLoginReceiver receiver;

  @Override
  public void loginByApp(final Context context, String appId, String method,
                         final SchemeUtil.AppAuthListener listener) {
    // Example: appId 123 and method scan give SCHEME_AUTH followed by
    // from=ngsdk&appId=123&method=scan&cid= and the package channel.
    String scanSchemeUrl = SCHEME_AUTH + "from=ngsdk&appId=" + appId +
            "&method=" + method + "&cid=" + Util.getPackageChannel(context);
    boolean isSupport = isSupportScheme(context, scanSchemeUrl);
    if (isSupport) {
      // Any receiver left from an earlier call is unregistered so only one listens for the reply.
      if (receiver != null) {
        context.getApplicationContext().unregisterReceiver(receiver);
        receiver = null;
      }
      if (receiver == null) {
        IntentFilter getAppAuthIntentFilter = new IntentFilter();
        // The action is suffixed with this app's id, so the receiver only matches broadcasts sent
        // for that id.
        String action = "com.diguayouxi.auth." + Dorrevik.getAppId();
        getAppAuthIntentFilter.addAction(action);
        receiver = new AppThirdLoginReceiver();
        receiver.setAction(action);
        receiver.setReceiveListener(new AppThirdLoginReceiver.OnReceiveData() {
          @Override
          public void received(Intent data) {
            // Unregisters on the first broadcast, so each login gets at most one callback through
            // this receiver.
            context.getApplicationContext().unregisterReceiver(receiver);
            receiver = null;
            if (data == null) {
              listener.onReceive(null);
              return;
            }
            String json = data.getStringExtra("dlresult");
            if (TextUtils.isEmpty(json)) {
              listener.onReceive(null);
              return;
            }
            // The dlresult extra is passed through DatabaseUtil.decryptBody before parsing; if
            // Gson fails, returnData stays null and the listener is still called, with null.
            String originalJson = DatabaseUtil.decryptBody(json);
            Log.d(TAG, "result received");
            AppReturnData returnData = null;
            Gson gson = new Gson();
            try {
              returnData = gson.fromJson(originalJson, new TypeToken<AppReturnData>() {
              }.getType());
            } catch (Exception e) {
              e.printStackTrace();
            }
            listener.onReceive(returnData);
          }
        });
        context.getApplicationContext().registerReceiver(receiver, getAppAuthIntentFilter);
      }

      // If the app cannot be started no reply will come, so the receiver is removed at once.
      if (!launchApp(context, scanSchemeUrl) && receiver != null) {
        context.getApplicationContext().unregisterReceiver(receiver);
        receiver = null;
      }
    } else {
      downloadApp(context, scanSchemeUrl, true, true);
    }

  }

  private boolean launchApp(Context context, String scheme) {
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme));
    intent.setPackage(GAME_CENTER_PACKAGE);
    // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
    if (!(context instanceof Activity)) {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
    try {
      context.startActivity(intent);
      return true;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  private boolean isAppVersionSupportScheme(int versionCode, String dlScheme) {
    if (versionCode < GAME_CENTER_SUPPORT_SCHEME_VERSION) {
      return false;
    }
    if (TextUtils.isEmpty(dlScheme)) {
      return false;
    }
    // Prefix order matters: video detail is tested before SCHEME_BASE, which it also starts with,
    // so an old version is refused rather than accepted by the base branch. Example: version 870
    // passes the 820 floor, but an auth scheme needs 875 and returns false, while a game-detail
    // scheme returns true.
    if (dlScheme.startsWith(SCHEME_VIDEO_DETAIL)) {
      if (versionCode >= GAME_CENTER_VIDEO_DETAIL_VERSION) {
        return true;
      }
    } else if (dlScheme.startsWith(SCHEME_GIFT)
            || dlScheme.startsWith(SCHEME_AUTH)) {
      if (versionCode >= GAME_CENTER_THIRD_LOGIN_GIFT_VERSION) {
        return true;
      }
    } else if (dlScheme.startsWith(SCHEME_GAME_DETAIL)
            || dlScheme.startsWith(SCHEME_WEB_PAGE)
            || dlScheme.startsWith(SCHEME_BASE)) {
      return true;
    }
    return false;
  }

  private boolean isSupportScheme(Context context, String dlScheme) {
    int versionCode = 0;
    PackageInfo packageInfo = null;
    try {
      packageInfo = context.getPackageManager().getPackageInfo(GAME_CENTER_PACKAGE, 0);
      versionCode = packageInfo.versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    // An uninstalled app leaves packageInfo null and counts as unsupported.
    if (packageInfo == null) {
      return false;
    }

    return isAppVersionSupportScheme(versionCode, dlScheme);
  }

  private void showDownloadAppFragment(Context context, String url) {
    if (Dorrevik.getInstance() == null || Dorrevik.getInstance().mActivity == null){
      return;
    }
    Activity activity = Dorrevik.getInstance().mActivity;
    // Dialog type is 1 for the base, detail, web-page and video schemes, 4 for auth and 3 for
    // gift.
    int type = 1;
    if (url.startsWith(SCHEME_AUTH)) {
      type = 4;
    } else if (url.startsWith(SCHEME_VIDEO_DETAIL)) {
      // video detail keeps the default type
    } else if (url.startsWith(SCHEME_GIFT)) {
      type = 3;
    }
    // The file size comes from a stored string, defaulting to 0 when none is stored.
    DownloadAppFragment.openDownloadDialog(activity,
            type,
            GAME_APP_NAME,
            Util.getFromSharedPreferences("dj_key_game_center_url", context),
            Long.parseLong(Util.getFromSharedPreferences("dj_KEY_GAME_CENTER_FILESIZE", context, "0")));
  }
}
