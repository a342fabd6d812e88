/*
 * Runs the SDK's start-up handshake from a loading activity and reports the result through
 * ConstantsListener.sInitListener. startInit loads the bundled native library, starts a 10-second
 * timeout and posts an init request built from the app's signature hash, version code and hashed
 * APK size. A code-2000 reply moves through a fixed chain: reserved-server switch, native-library
 * version check and download, saving of settings to preferences and the database, the upgrade
 * check, image pre-download, and then the privacy check. Other reply codes and failures show
 * retry, maintenance or warning dialogs, or switch the host activity between normal and reserve
 * hosts. mHandler carries the timeout, delayed re-delivery and library-failure messages, and
 * mCurrentDialog keeps at most one dialog of this class on screen.
 */
package com.dorrevik.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.dorrevik.R;
import com.dorrevik.activity.InnerSdkActivity;
import com.dorrevik.activity.InnerSdkLoadActivity;
import com.dorrevik.android.volley.Request;
import com.dorrevik.android.volley.Response;
import com.dorrevik.android.volley.VolleyError;
import com.dorrevik.data.SygApiHelper;
import com.dorrevik.data.UriHelper;
import com.dorrevik.data.request.GsonRequest;
import com.dorrevik.data.request.RequestManager;
import com.dorrevik.data.to.AdvTO;
import com.dorrevik.data.to.AnnouncementListTO;
import com.dorrevik.data.to.AnnouncementWapperTO;
import com.dorrevik.data.to.BgImageTo;
import com.dorrevik.data.to.InitInfoTO;
import com.dorrevik.data.to.InitVipPrivilegeTO;
import com.dorrevik.data.to.MessageTO;
import com.dorrevik.data.to.PrivacyUpdateTO;
import com.dorrevik.data.to.ReservedServerTO;
import com.dorrevik.data.to.ResponseTO;
import com.dorrevik.data.to.SygPkgInfo;
import com.dorrevik.data.to.UpgradeTO;
import com.dorrevik.data.to.VipDetailTO;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.dialog.AlertWithTimerDialog;
import com.dorrevik.dialog.SafeWarnDialog;
import com.dorrevik.download.FileUtils;
import com.dorrevik.download.HttpDownloader;
import com.dorrevik.fragment.msgv2.MessageV2Helper;
import com.dorrevik.impl.ContextHelper;
import com.dorrevik.impl.Dorrevik;
import com.dorrevik.impl.IntentBuilder;
import com.dorrevik.util.ConstantsListener;
import com.dorrevik.util.ReportLogger;
import com.dorrevik.util.LogUtil;
import com.dorrevik.util.MD5;
import com.dorrevik.util.SchemeUtil;
import com.dorrevik.util.StatUtil;
import com.dorrevik.util.StorageManager;
import com.dorrevik.util.Util;
import com.dorrevik.util.download.AsyncImageLoader;
import com.dorrevik.widget.LottieAnimUtil;
import com.dorrevik.widget.NewMessageHintView;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class InitManager {
    /**
     * Delay before a test-mode reply is handed back to handleInitInfo through
     * MSG_HANDLE_INIT_INFO, after the host activity has been switched to the reserve host.
     */
    public static final long APK_TEST_MODE_DELAY = 10 * 1000;

    /**
     * How long startInit waits for the init request before MSG_INIT_TIMEOUT flips the host between
     * reserve and normal init.
     */
    private static final int INIT_TIMEOUT_DELAY = 10 * 1000;
    private static final String KEY_PRIVACY_VERSION = "key_privacy_version";
    private static final String KEY_AGREEMENT_VERSION = "key_agreement_version";
    /**
     * Static, so it is shared by every InitManager. Once the timeout message has set it, late
     * success and error callbacks of the init request return early. Only startInit clears it.
     */
    private static boolean isInitTimeout = false;
    private Activity mActivity;
    private Context mContext;
    /**
     * Set only when the constructing activity is an InnerSdkLoadActivity. When it is null, every
     * reserveToInit or initToReserve switch below is skipped.
     */
    private InnerSdkLoadActivity mInnerSdkLoadActivity;

    /**
     * The dialog last shown through showDialog. It is dismissed before a new one is shown, so
     * these dialogs never stack.
     */
    private Dialog mCurrentDialog;
    private static final int MSG_HANDLE_INIT_INFO = 100029;
    /**
     * Derived from MSG_HANDLE_INIT_INFO so the two codes stay next to each other and never
     * collide.
     */
    private static final int MSG_INIT_TIMEOUT = MSG_HANDLE_INIT_INFO + 1;

    /**
     * Routes four message codes. 100027 re-runs the init request. 100028 comes from handleSoInfo
     * when the native library fails to load. MSG_HANDLE_INIT_INFO re-delivers a delayed test-mode
     * reply. MSG_INIT_TIMEOUT marks the request as timed out.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 100027) {
                getCommonInitInfoV45();
                return true;
            } else if (msg.what == 100028) {
                // so 加载失败
                AlertDialog.Builder alert = new AlertDialog.Builder(mActivity);
                // The only button kills the process and exits, so once the library has failed to
                // load, the app cannot get past this dialog.
                alert.setPositiveButton(mContext.getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                android.os.Process.killProcess(android.os.Process.myPid());
                                System.exit(0);
                            }
                        });
                alert.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }
                });
                alert.setTitle("Error");
                alert.setMessage("Init Error！");
                showDialog(alert.create(), null);
                return true;
            } else if (msg.what == MSG_HANDLE_INIT_INFO) {
                InitInfoTO to = (InitInfoTO) msg.obj;
                handleInitInfo(to);
            } else if (msg.what == MSG_INIT_TIMEOUT) {
                // Switching direction depends on the host currently in use. A timeout on the
                // reserve host goes back to normal init, and a timeout on the normal host moves to
                // reserve.
                LogUtil.d("initManager", "init timeout");
                isInitTimeout = true;
                if (UriHelper.isReserve()) {
                    if (null != mInnerSdkLoadActivity) {
                        mInnerSdkLoadActivity.reserveToInit();
                    }
                } else {
                    if (null != mInnerSdkLoadActivity) {
                        mInnerSdkLoadActivity.initToReserve();
                    }
                }
            }
            return false;
        }
    });
    /**
     * Attached to the no-network, maintenance and connection-failed dialogs. Cancelling any of
     * them ends init as a failure and closes the game activity, and the same happens when the
     * maintenance dialog's OK button calls cancel.
     */
    DialogInterface.OnCancelListener mCancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            if (null != ConstantsListener.sInitListener) {
                ConstantsListener.sInitListener.onFailed("init cancelled");
            }
            Dorrevik dorrevik = Dorrevik.getInstance();
            if (null != dorrevik) {
                dorrevik.finishGameActivity();
            }
        }
    };

    public InitManager(Activity activity) {
        mActivity = activity;
        // Later work keeps the application context, while the activity is kept only as the owner
        // and parent of dialogs and screens.
        mContext = activity.getApplicationContext();
        if (mActivity != null && mActivity instanceof InnerSdkLoadActivity) {
            mInnerSdkLoadActivity = (InnerSdkLoadActivity) activity;
        }
    }

    /**
     * Synchronized because it may be reached from more than one callback, and mCurrentDialog must
     * only ever point at the dialog on screen. The cancel listener is set after show, and a null
     * listener leaves the dialog with no cancel action.
     */
    synchronized private void showDialog(Dialog dialog, DialogInterface.OnCancelListener listener) {
        if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
            mCurrentDialog.dismiss();
            mCurrentDialog = null;
        }
        dialog.setOwnerActivity(mActivity);
        dialog.show();
        dialog.setOnCancelListener(listener);
        mCurrentDialog = dialog;
    }

    /**
     * Order matters here. The bundled library is loaded first, then the URI and API helpers are
     * initialised, then the timeout is armed and the flag cleared, and only then does the request
     * start. handleSoInfo repeats the load-then-UriHelper.init order after it loads a downloaded
     * library.
     */
    public void startInit() {
        // A null path makes loadSoFile fall back to libdcn_dynamic.so in the app's native library
        // directory.
        loadSoFile(null);
        UriHelper.init(mContext);
        SygApiHelper.init(mContext);
        // Drops a timeout left over from an earlier startInit, so only one timer runs per start.
        mHandler.removeMessages(MSG_INIT_TIMEOUT);
        Message msg = Message.obtain(mHandler, MSG_INIT_TIMEOUT);
        mHandler.sendMessageDelayed(msg, INIT_TIMEOUT_DELAY);
        isInitTimeout = false;
        LogUtil.d("initManager", "startInit");
        getCommonInitInfoV45();
        // These resets run right after the request is queued on a background thread, so they
        // happen before any reply can be handled.
        Util.cleanUserTO(mContext);
        NewMessageHintView.hintLatestTime = 0;
        MessageV2Helper.clearMessageSettingPref(mContext);
    }


    /**
     * Sends the init request and routes its reply. It is re-entered by the retry buttons, by the
     * reserved-server switch and by message 100027. Only startInit arms the timeout, so requests
     * started through those other paths run without a timeout.
     */
    private void getCommonInitInfoV45() {
        // Cancels a test-mode reply still waiting in the queue, so an old reply cannot be handled
        // after a new request has started.
        mHandler.removeMessages(MSG_HANDLE_INIT_INFO);
        if (!Util.hasConnectedNetwork(mContext)) {
            // With no network the timeout is cancelled, so it cannot switch hosts while the user
            // looks at this dialog.
            mHandler.removeMessages(MSG_INIT_TIMEOUT);
            final AlertWithTimerDialog dialog = new AlertWithTimerDialog(mActivity);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitle(mContext.getString(R.string.dcn_init_network_error_title));
            dialog.setContent(mContext.getString(R.string.dcn_init_network_error_msg));
            dialog.setPositiveListener(mContext.getString(R.string.dcn_init_retry), 10,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialog.dismiss();
                            getCommonInitInfoV45();
                        }
                    });
            dialog.setOwnerActivity(mActivity);
            showDialog(dialog, mCancelListener);
            return;
        }
        // Package, signature and file lookups run off the calling thread. The request is then
        // queued through RequestManager.
        new Thread(new Runnable() {

            @Override
            public void run() {
                String sign = getSingInfo();
                String pkgName = mContext.getPackageName();
                // Stays "0" when the package lookup fails.
                String versionCode = "0";
                try {
                    PackageInfo info = mContext.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_META_DATA);
                    versionCode = String.valueOf(info.versionCode);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                String apkPath = ContextHelper.getHostContext(mContext).getPackageCodePath();

                LogUtil.d("sdkplugin", "initmanager--apkpath=" + apkPath);
                File apkFile = new File(apkPath);
                // The size is sent as an MD5 of its decimal text, not as a number. For example, a
                // length of 1048576 is hashed from the string "1048576".
                String apkSize = MD5.toMD5(String.valueOf(apkFile.length()));
                String uri = UriHelper.getCommonInitInfoV45Url(mContext, sign, pkgName, versionCode, apkSize);
                Response.Listener<InitInfoTO> listener = new Response.Listener<InitInfoTO>() {

                    @Override
                    public void onResponse(final InitInfoTO response) {
                        // A reply that arrives after MSG_INIT_TIMEOUT has fired is ignored,
                        // because the host has already been switched.
                        if (isInitTimeout) {
                            LogUtil.d("initManager", "onResponse after timeout");
                            return;
                        }
                        mHandler.removeMessages(MSG_INIT_TIMEOUT);
                        if (null != response) {
                            UriHelper.setEdk(String.valueOf(response.getEdk()));
                            // When ReportLogger is already enabled and the reply is still a test
                            // APK, the reply is handled at once. This is the path taken when the
                            // request is repeated after the switch below.
                            if (ReportLogger.isEnabled() && response.getIsTestApk() == 1) {
                                handleInitInfo(response);
                                return;
                            }
                            // On the first test-mode reply on the normal host, logging is reset
                            // and the host moves to reserve. The same reply is re-delivered after
                            // APK_TEST_MODE_DELAY. Without the host activity, nothing is
                            // re-delivered and the reply is dropped.
                            ReportLogger.reset(response.getIsTestApk() == 1);
                            if (ReportLogger.isEnabled() && !UriHelper.isReserve()) {
                                if (null != mInnerSdkLoadActivity) {
                                    mInnerSdkLoadActivity.initToReserve();
                                    Message msg = Message.obtain(mHandler, MSG_HANDLE_INIT_INFO, response);
                                    mHandler.sendMessageDelayed(msg, APK_TEST_MODE_DELAY);
                                }
                                return;
                            }
                        }
                        // A null reply also reaches handleInitInfo, which shows the
                        // connection-failed dialog for it.
                        handleInitInfo(response);
                    }
                };

                Response.ErrorListener errorListener = new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LogUtil.i("com.dorrevik", "getCommonInitInfoV45 onFailure isUseHttps = "
                                + UriHelper.isUseHttps + ", isReserve=" + UriHelper.isReserve());
                        if (isInitTimeout) {
                            LogUtil.d("initManager", "onErrorResponse after timeout");
                            return;
                        }
                        mHandler.removeMessages(MSG_INIT_TIMEOUT);
                        // Later requests are forced onto https after any failure. As with the
                        // timeout, the host then flips between the reserve and normal init paths.
                        UriHelper.isUseHttps = true;
                        if (UriHelper.isReserve()) {
                            if (null != mInnerSdkLoadActivity) {
                                mInnerSdkLoadActivity.reserveToInit();
                            }
                        } else {
                            if (null != mInnerSdkLoadActivity) {
                                mInnerSdkLoadActivity.initToReserve();
                            }
                        }
                    }
                };
                GsonRequest<InitInfoTO> request = new GsonRequest<InitInfoTO>(Request.Method.POST,
                        uri, listener, errorListener, null, InitInfoTO.class);
                // Caching is turned off so every init call gets a fresh server reply.
                request.setShouldCache(false);
                RequestManager.startRequest(mContext, request);
            }
        }).start();
    }


    /**
     * Branches on the reply's message code. 2000 continues the init chain. 5000 shows the
     * maintenance message, using the server's text when it has one. 5004 shows a warning dialog
     * that cannot be cancelled. Anything else, including a null reply, shows the connection-failed
     * dialog with a retry button.
     */
    private void handleInitInfo(final InitInfoTO response) {
        if (null != response && response.getMsgCode() == 2000L) {
            UriHelper.updateXposedPkgs(mActivity, response.getXposedPkgs());
            handleReservedServerTO(response);
        } else if (null != response && response.getMsgCode() == 5000L) {
            // 后端正在维护中
            final AlertWithTimerDialog dialog = new AlertWithTimerDialog(mActivity);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitle(mContext.getString(R.string.dcn_init_server_down_title));
            if (TextUtils.isEmpty(response.getMsgDesc())) {
                dialog.setContent(mContext.getString(R.string.dcn_init_server_down_msg));
            } else {
                dialog.setContent(response.getMsgDesc());
            }
            dialog.setPositiveListener(mContext.getString(android.R.string.ok), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            showDialog(dialog, mCancelListener);
        } else if (null != response && response.getMsgCode() == 5004L) {
            // 游戏安全校验未通过
            final SafeWarnDialog securityDialog = new SafeWarnDialog(mActivity);
            // Opens the server's download URL in a browser, or shows a toast when the reply has
            // none. The dialog stays open, so it can be tapped again.
            securityDialog.setPositiveClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    StatUtil.logStatEvent(mContext, "M006");
                    String url = response.getDownloadUrl();
                    if (!TextUtils.isEmpty(url)) {
                        Util.openBrowser(mActivity, url);
                    } else {
                        Toast.makeText(mContext, R.string.dcn_safe_warn_url_null, Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            });
            // The only way out of this dialog: it closes it and finishes the game activity.
            securityDialog.setNegativeClickListener(new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    StatUtil.logStatEvent(mContext, "M005");
                    dialog.dismiss();
                    Dorrevik dorrevik = Dorrevik.getInstance();
                    if (null != dorrevik) {
                        dorrevik.finishGameActivity();
                    }
                }
            });
            // Not cancelable, so back and outside taps cannot close it. This is also why it is
            // shown with a null cancel listener.
            securityDialog.setCanceledOnTouchOutside(false);
            securityDialog.setCancelable(false);
            showDialog(securityDialog, null);
        } else {
            // 没有获取到正常的初始化信息
            LogUtil.i("com.dorrevik", "result.msg_code = "
                    + (null != response ? response.getMsgCode() : 0));
            // The value 180 is passed to the retry button here, where the no-network dialog passes
            // 10.
            final AlertWithTimerDialog dialog = new AlertWithTimerDialog(mActivity);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setTitle(mContext.getString(R.string.dcn_init_connection_failed_title));
            dialog.setContent(mContext.getString(R.string.dcn_init_connection_failed_msg));
            dialog.setPositiveListener(mContext.getString(R.string.dcn_init_retry), 180,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            getCommonInitInfoV45();
                        }
                    });
            showDialog(dialog, mCancelListener);
        }
    }


    /**
     * Game-center settings are saved whenever the reply includes a reserved-server block. When
     * that block asks for a switch, the reserve hosts are saved, reserve mode is turned on and the
     * whole request is repeated, so the library and settings steps run only on the reply from the
     * final host.
     */
    private void handleReservedServerTO(final InitInfoTO response) {
        final ReservedServerTO reservedServerTO = response.getReservedServer();
        if (null != reservedServerTO) {
            Util.sharedPreferencesSave("dj_key_game_center_url", reservedServerTO.getGcUrl(),
                    mContext);
            Util.sharedPreferencesSave("dj_KEY_GAME_CENTER_MD5", reservedServerTO.getGcMd5(),
                    mContext);
            Util.sharedPreferencesSave("dj_KEY_GAME_CENTER_FILESIZE",
                    reservedServerTO.getGcFileSize(), mContext);
        }
        if (null != reservedServerTO && reservedServerTO.shouldSwtichServer()) {
            Util.sharedPreferencesSave("RESERVED_HOST", reservedServerTO.getServerHost(),
                    mContext);
            Util.sharedPreferencesSave("RESERVED_PAY_HOST",
                    reservedServerTO.getPayServerHost(), mContext);
            UriHelper.setResererve(true);
            getCommonInitInfoV45();
        } else {
            handleSoInfo(response);
        }

    }

    /**
     * Skips the download only when a version is stored and equals the reply's sov. An empty stored
     * version or a null sov always downloads. For example, a stored version of "12" and an sov of
     * "13" trigger the download.
     */
    private void handleSoInfo(final InitInfoTO response) {
        final String oldVersion = DatabaseUtil.getVersion();
        final String newVersion = response.getSov();
        if (!TextUtils.isEmpty(oldVersion) && oldVersion.equals(newVersion)) {
            handleCommonInitInfo(response);
        } else {
            new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected java.lang.Boolean doInBackground(Void... params) {
                    // The download target is the app's private files directory, under the same
                    // file name the bundled library uses.
                    String filePath = mContext.getFilesDir() + "/" + "libdcn_dynamic.so";
                    final HttpDownloader downloader = new HttpDownloader();
                    final String uri = response.getSoUrl();
                    final int result = downloader.downloadFile(uri, filePath);
                    LogUtil.i("com.dorrevik", "getLoadLibInfoUri ret = " + result);
                    // A download whose MD5 differs from so_md5 is not loaded; the bundled library is.
                    if (!MD5.getFileMD5(new File(filePath)).equalsIgnoreCase(response.getSoMd5())) {
                        new File(filePath).delete();
                    }
                    // loadSoFile falls back to the bundled library when the downloaded file was
                    // deleted or never written, so a failed download can still return true.
                    final boolean flag = loadSoFile(filePath);
                    if (flag) {
                        return true;
                    }
                    return false;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    // onPostExecute runs on the main thread. On failure, message 100028 shows the
                    // dialog that ends the process.
                    if (result != null && result.booleanValue()) {
                        UriHelper.init(mContext);// uri helper 需要重新init
                        handleCommonInitInfo(response);
                    } else {
                        Message.obtain(mHandler, 100028).sendToTarget();
                    }
                    super.onPostExecute(result);
                };
            }.execute();
        }
    }

    /**
     * Offers an upgrade only when the server's version code is greater than the installed one and
     * a download URL is present. A missing or unparsable server code stays 0, so no upgrade is
     * offered. When the upgrade screen is started, onCheckUpdateFinish is not called here.
     */
    private void handleUpdateInfo(final InitInfoTO response) {
        UpgradeTO updateInfo = response.getUpgradeTO();
        if (null == updateInfo) {
            onCheckUpdateFinish();
            return;
        }
        int serverVersionCode = 0;
        int currentVersionCode = 0;
        try {
            if (!TextUtils.isEmpty(updateInfo.getVersionCode())) {
                serverVersionCode = Integer.parseInt(updateInfo.getVersionCode());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            PackageInfo pInfo = mContext.getPackageManager()
                    .getPackageInfo(mContext.getPackageName(), 0);
            currentVersionCode = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // For example, a server code of "57" against an installed 56 with a URL set passes. The
        // same "57" against an installed 57 goes straight to onCheckUpdateFinish.
        if (serverVersionCode > currentVersionCode && !TextUtils.isEmpty(updateInfo.getDownloadUrl())) {
            // The free space is checked against the size the server reports, on external storage.
            if (FileUtils.hasAvailableStorage(StorageManager.getExternalStorageDirectory()
                            .getAbsolutePath(), updateInfo.getSize())) {
                if (Util.checkNet(mContext)) {
                    final IntentBuilder builder = IntentBuilder.create(mActivity,
                            InnerSdkActivity.class);
                    Intent intent = builder.intent();
                    // Screen position 11 opens the upgrade page. Its cancel option is offered only
                    // when the upgrade is not forced.
                    intent.putExtra("KEY_POSITION", 11);
                    intent.putExtra("KEY_CANCELABLE", !updateInfo.isForceUpgrade());
                    intent.putExtra("KEY_DATA", updateInfo);
                    builder.startActivity();
                } else {
                    Toast.makeText(mContext, R.string.dcn_no_network, Toast.LENGTH_SHORT).show();
                    // With a forced upgrade, having no network or no space stops the chain, so
                    // onInitComplete is never reached in this run.
                    if (!updateInfo.isForceUpgrade()) {
                        onCheckUpdateFinish();
                    }
                }
            } else {
                Toast.makeText(mContext, R.string.dcn_lack_of_space, Toast.LENGTH_SHORT)
                        .show();
                if (!updateInfo.isForceUpgrade()) {
                    onCheckUpdateFinish();
                }
            }
        } else {
            onCheckUpdateFinish();
        }

    }


    /**
     * Only a code-2000 reply is saved. The values go to shared preferences and to the database,
     * where later SDK screens read them. Adverts are replaced on a worker task, and its
     * onPostExecute starts the upgrade check that continues the chain.
     */
    private void handleCommonInitInfo(final InitInfoTO response) {
        if (null != response && response.getMsgCode() == 2000L) {
            Util.sharedPreferencesSave("dj_key_pkg_sig_valid",
                    response.getPkgSigValid(), mContext);
            Util.sharedPreferencesSave("dj_key_fqcy_msg", response.getFqcyMsg(), mContext);
            Util.sharedPreferencesSave("dj_key_fqcy_ann", response.getFqcyAnn(), mContext);
            Util.sharedPreferencesSave("dj_key_fqcy_url", response.getFqcyUrl(), mContext);
            Util.sharedPreferencesSave("dj_key_username_min", response.getUsernameMin(),
                    mContext);
            Util.sharedPreferencesSave("dj_key_username_max", response.getUsernameMax(),
                    mContext);
            Util.sharedPreferencesSave("dj_key_password_min", response.getPasswordMin(),
                    mContext);
            Util.sharedPreferencesSave("dj_key_password_max", response.getPasswordMax(),
                    mContext);
            Util.sharedPreferencesSave("dj_key_allow_chinese",
                    response.getAllowChinese(), mContext);
            Util.sharedPreferencesSave("dj_key_need_certification",
                    response.getIsNeedCertification(), mContext);
            Util.sharedPreferencesSave("dj_key_netcheck_urls", response.getNetCheckUrl(),
                    mContext);
            Util.sharedPreferencesSave("dj_key_report_urls", response.getReportUrls(),
                    mContext);
            // Stored as a serialized object rather than a preference, because the message types
            // are a list.
            Util.saveObject(mContext, "dj_KEY_MSG_TYPES", response.getMsgTypes());
            AnnouncementListTO announcementListTO = null;
            List<MessageTO> announcementList = response.getAnnouncementList();
            // Only announcements whose ids are not yet in the database are inserted with their
            // frequency and force-show settings. Existing rows are kept as they are.
            if (null != response.getAnnouncementList()) {
                DatabaseUtil db = DatabaseUtil.getInstance(mContext);
                for (MessageTO msg : announcementList) {
                    if (!db.queryAnnById(msg.getId())) {
                        db.setNewAnnNeedShow(msg.getId(), 0, msg.getFrequencyType(),
                                msg.getFrequencyHours(),
                                msg.getIsForceShow(),
                                0);
                    }
                }
                // 保存公告
                announcementListTO = new AnnouncementListTO();
                AnnouncementWapperTO wapper = new AnnouncementWapperTO();
                wapper.setAnnouncementList(response.getAnnouncementList());
                announcementListTO.setAnnouncement(wapper);
            }
            // Called even when the reply has no announcements, in which case a null list is saved.
            Util.saveAnnouncement(mContext, announcementListTO);
            // vip特权数据
            updateVipPrivilegeInfo(response.getVipPrivilegeUpdateTime());

            // 下载lottie
            LottieAnimUtil.downloadLottieAnimList(mContext);

            Util.sharedPreferencesSave("dj_key_fake_imei",
                    response.getInvalidImei(), mContext);
            UriHelper.updateFakeImei(mContext);

            BgImageTo bgImageTo = response.getBgPics();
            if (null != bgImageTo) {
                Util.sharedPreferencesSave("dj_screen_pic_url",
                        bgImageTo.getScreenPicUrl(), mContext);
                Util.sharedPreferencesSave("dj_login_pic_url",
                        bgImageTo.getLoginPicUrl(), mContext);
                Util.sharedPreferencesSave("dj_float_title_pic_url",
                        bgImageTo.getTitlePicUrl(), mContext);
                Util.sharedPreferencesSave("dj_acount_title_pic_url",
                        bgImageTo.getAccountTitlePicUrl(), mContext);
                Util.sharedPreferencesSave("dj_account_content_pic_url",
                        bgImageTo.getAccountContentPicUrl(), mContext);
                Util.sharedPreferencesSave("dj_sdk_theme_bg",
                        bgImageTo.getThemeType(),
                        mContext);
            } else {
                Util.sharedPreferencesSave("dj_screen_pic_url", null, mContext);
                Util.sharedPreferencesSave("dj_login_pic_url", null, mContext);
                Util.sharedPreferencesSave("dj_float_title_pic_url", null,
                        mContext);
                Util.sharedPreferencesSave("dj_acount_title_pic_url", null,
                        mContext);
                Util.sharedPreferencesSave("dj_account_content_pic_url", null,
                        mContext);
                Util.sharedPreferencesSave("dj_sdk_theme_bg", 2,
                        mContext);
            }

            // 用户协议地址
            Util.sharedPreferencesSave("dj_user_protocol",
                    response.getUserProtocolUrl(), mContext);
            // 游戏隐私
            Util.sharedPreferencesSave("dj_secret_url",
                    response.getUserSecretUrl(), mContext);
            // 游戏问题中心
            Util.sharedPreferencesSave("dj_have_problems",
                    response.getKfCenterUrl(), mContext);
            DatabaseUtil.getInstance(mContext).replaceThirdLogin(response.getThirdLogins());
            DatabaseUtil.getInstance(mContext).replaceThirdRegist(response.getThirdRegists());
            // handleUpdateInfo runs only after the adverts are written, so the upgrade check and
            // the rest of the chain start after this database step.
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    List<AdvTO> advs = response.getAdvs();
                    DatabaseUtil.getInstance(mContext).replaceAdv(advs);
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    handleUpdateInfo(response);
                }
            }.execute();
            Util.sharedPreferencesSave("dj_syg_ml_channel",
                    response.getSygMLChannel(), mContext);

            SygPkgInfo sygPkgInfo = response.getSygPkgInfo();
            if (sygPkgInfo != null) {
                Util.sharedPreferencesSave("dj_syg_download_url",
                        sygPkgInfo.getSygDownloadUrl(), mContext);
                Util.sharedPreferencesSave("dj_syg_file_md5",
                        sygPkgInfo.getSygFileMd5(), mContext);
                Util.sharedPreferencesSave("dj_syg_file_size",
                        sygPkgInfo.getSygSize(), mContext);
            }

            // new Handler() binds to the looper of the calling thread. The app pre-download starts
            // five minutes later, and any exception from it is caught and printed so it cannot
            // crash that thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        SchemeUtil.preDownloadApp(mContext);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 5 * 60 * 1000);

        }
    }

    /**
     * Unloads whatever library is loaded, then loads from the given path. A null, empty or missing
     * path is replaced by libdcn_dynamic.so in the native library directory. The boolean from
     * DatabaseUtil.load decides whether init continues.
     */
    private boolean loadSoFile(String dynamicSoPath) {
        DatabaseUtil.unload();
        if (!fileIsExists(dynamicSoPath)) {
            String sysLibDir = FileUtils.getNativeLibraryDir(mContext);
            String sysLibFilePath = new File(sysLibDir, "libdcn_dynamic.so").getAbsolutePath();
            dynamicSoPath = sysLibFilePath;
        }
        LogUtil.i("com.dorrevik", "DatabaseUtil.load path = " + dynamicSoPath);
        return DatabaseUtil.load(dynamicSoPath);
    }

    /**
     * Null and empty paths count as missing, so loadSoFile falls back to the bundled library for
     * them.
     */
    private boolean fileIsExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * Skips the network only when the server timestamp is not newer than the stored one and both
     * VIP and SVIP lists are cached. For example, a server time of 100 against a stored 100 with
     * both lists present returns. A server time of 120 fetches, and on code 2000 saves both lists
     * and stores 120.
     */
    private void updateVipPrivilegeInfo(final long lastUpdateTime) {
        long localLastUpdateTime = Util.getFromSharedPreferences("dj_key_vip_privilege_last_update_time", mContext, 0L);
        if (lastUpdateTime <= localLastUpdateTime) {
            Type type = new TypeToken<List<VipDetailTO>>() {
            }.getType();
            List<VipDetailTO> vipList = (List<VipDetailTO>) Util.getObject(mContext, "dj_key_vip_privilege_info", type);
            List<VipDetailTO> svipList = (List<VipDetailTO>) Util.getObject(mContext, "dj_key_svip_privilege_info", type);
            // 本地数据已是最新且完整时不再请求
            if (vipList != null && svipList != null) {
                return;
            }
        }
        String vipPrivilegeInfoUrl = UriHelper.getVipPrivilegeInfoUrl(mContext);
        GsonRequest<InitVipPrivilegeTO> request = new GsonRequest<InitVipPrivilegeTO>(Request.Method.POST,
                vipPrivilegeInfoUrl, new Response.Listener<InitVipPrivilegeTO>() {
            @Override
            public void onResponse(InitVipPrivilegeTO response) {
                if (response != null && response.getMsgCode() == 2000) {
                    Util.saveObject(mContext, "dj_key_vip_privilege_info", response.getVipDetailInfoTOList());
                    Util.saveObject(mContext, "dj_key_svip_privilege_info", response.getSvipDetailInfoTOList());
                    // The timestamp is written only after both lists are saved. A failed request
                    // leaves the old timestamp, so the next init retries.
                    Util.sharedPreferencesSave("dj_key_vip_privilege_last_update_time", lastUpdateTime, mContext);
                }
            }
        }, new Response.ErrorListener() {
            // Errors are ignored; the lists already cached stay in use.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }, null, InitVipPrivilegeTO.class);
        RequestManager.startRequest(mContext, request);
    }

    private void onCheckUpdateFinish() {
        preDownloadImage();
    }

    /**
     * Reads back the picture URLs saved by handleCommonInitInfo and downloads only the non-empty
     * ones. The callback's onFinish continues init through onImageDownloadFinish.
     */
    private void preDownloadImage() {
        AsyncImageLoader imageLoader = new AsyncImageLoader(mContext);
        String screenPicUrl = Util.getFromSharedPreferences("dj_screen_pic_url",
                mContext, null);
        String loginPicUrl = Util.getFromSharedPreferences("dj_login_pic_url", mContext, null);
        String floatTitlePicUrl = Util.getFromSharedPreferences(
                "dj_float_title_pic_url", mContext, null);
        String accountTitlePicUrl = Util.getFromSharedPreferences("dj_acount_title_pic_url",
                mContext, null);
        String accountContentPicUrl = Util.getFromSharedPreferences(
                "dj_account_content_pic_url", mContext, null);
        ArrayList<String> urls = new ArrayList<String>();
        if (!TextUtils.isEmpty(screenPicUrl))
            urls.add(screenPicUrl);
        if (!TextUtils.isEmpty(loginPicUrl))
            urls.add(loginPicUrl);
        if (!TextUtils.isEmpty(floatTitlePicUrl))
            urls.add(floatTitlePicUrl);
        if (!TextUtils.isEmpty(accountTitlePicUrl))
            urls.add(accountTitlePicUrl);
        if (!TextUtils.isEmpty(accountContentPicUrl))
            urls.add(accountContentPicUrl);
        imageLoader.downloadImage(urls, true, new AsyncImageLoader.DownloadResultCallback() {

            @Override
            public void onFinish() {
                onImageDownloadFinish();
            }
        });
    }


    /**
     * Posts to the main looper because the privacy dialog must be opened on the UI thread. After
     * the privacy step, it runs the device checks and reports completion. The activity references
     * are dropped only when a listener exists to receive onInitComplete.
     */
    public void onImageDownloadFinish() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                checkPrivacyUpdate(mActivity,
                        new Runnable() {
                            @Override
                            public void run() {

                                //判断是否有xp
                                UriHelper.initHasXposed();
                                //判断是否有oaid
                                UriHelper.initOaid();
                                //是否是模拟器
                                UriHelper.initIsEmulator();
                                if (null != ConstantsListener.sInitListener) {
                                    ConstantsListener.sInitListener.onInitComplete();
                                    mActivity = null;
                                    mInnerSdkLoadActivity = null;
                                }
                            }
                        });
            }
        });
    }

    /**
     * Set when the 3-second privacy timer fires. From then on, the response callbacks must not run
     * nextAction, because the local fallback has taken over.
     */
    private boolean checkPrivacyUpdateTimeout = false;
    private Runnable checkPrivacyTimeoutRunnable;

    /**
     * Races the privacy request against a 3-second timer. Whichever finishes first leads to
     * exactly one of three outcomes: showing the server's privacy dialog, falling back to
     * checkShowlocalPrivacy, or running nextAction. The timer is removed when a response or error
     * arrives. Once the timer has fired, late callbacks return without acting.
     */
    private void checkPrivacyUpdate(Activity context, final Runnable nextAction) {
        checkPrivacyTimeoutRunnable = new Runnable() {
            @Override
            public void run() {
                LogUtil.e("login", "checkPrivacyUpdate timeout");
                checkPrivacyUpdateTimeout = true;
                checkShowlocalPrivacy(context, nextAction);
            }
        };
        mHandler.postDelayed(checkPrivacyTimeoutRunnable, 3 * 1000);

        // Reset for this round before the request starts, since an earlier round may have left it
        // true.
        checkPrivacyUpdateTimeout = false;
        String uriString = UriHelper.getCheckPrivacyUpdateUrl();
        Type type = new TypeToken<ResponseTO<PrivacyUpdateTO>>() {
        }.getType();
        Response.Listener<ResponseTO<PrivacyUpdateTO>> listener = new Response.Listener<ResponseTO<PrivacyUpdateTO>>() {

            // needCheckShowlocalPrivacy chooses the local fallback, which may show the bundled
            // first-run text, over going straight to nextAction.
            private void runActionIfNotTimeout(boolean needCheckShowlocalPrivacy) {
                if (checkPrivacyUpdateTimeout) {
                    return;
                }
                if (needCheckShowlocalPrivacy) {
                    checkShowlocalPrivacy(context, nextAction);
                } else {
                    nextAction.run();
                }
            }

            @Override
            public void onResponse(ResponseTO<PrivacyUpdateTO> to) {
                if (checkPrivacyTimeoutRunnable != null) {
                    mHandler.removeCallbacks(checkPrivacyTimeoutRunnable);
                }
                if (to != null && to.getCode() == 200) {
                    PrivacyUpdateTO privacyUpdateTO = to.getData();
                    if (privacyUpdateTO == null) {
                        runActionIfNotTimeout(true);
                        return;
                    }
                    PrivacyUpdateTO.PrivacyChangedTO privacy = privacyUpdateTO.getPrivacy();
                    if (privacy == null) {
                        runActionIfNotTimeout(true);
                        return;
                    }
                    final long privacyVersion = privacy.getPrivacyPolicyVersion();
                    final long agreementVersion = privacy.getAgreementVersion();
                    long localPrivacyVersion = 0;
                    long localAgreementVersion = 0;
                    // Local versions are read only while the round is still live. After a timeout
                    // they stay 0 and the method returns below, after saving the URLs.
                    if (!checkPrivacyUpdateTimeout) {
                        localPrivacyVersion = Util.getFromSharedPreferences(KEY_PRIVACY_VERSION, context, 0L);
                        localAgreementVersion = Util.getFromSharedPreferences(KEY_AGREEMENT_VERSION, context,
                                0L);
                    }

                    Util.sharedPreferencesSave("key_privacy_url", privacy.getPrivacyPolicyUrl(), context);
                    Util.sharedPreferencesSave("key_agreement_url", privacy.getAgreementUrl(), context);
                    if (checkPrivacyUpdateTimeout) {
                        return;
                    }
                    // First show means no version was ever accepted, since both stored versions
                    // are 0. The dialog is needed when either server version is higher. For
                    // example, stored 5 and 3 against server 6 and 3 needs a dialog but is not a
                    // first show.
                    final boolean isFirstShow = (localPrivacyVersion == 0 && localAgreementVersion == 0);
                    boolean needShow = (privacyVersion > localPrivacyVersion || agreementVersion > localAgreementVersion);
                    boolean defaultListReady = false;
                    if (isFirstShow) {
                        // A first show without a default title and tip hands over to the local
                        // fallback, which shows the bundled text instead.
                        if (TextUtils.isEmpty(privacy.getDefaultTitle()) || TextUtils.isEmpty(privacy.getDefaultTip())) {
                            runActionIfNotTimeout(true);
                            return;
                        } else {
                            defaultListReady = true;
                        }
                    }

                    boolean changeListReady = false;
                    // For a later change, the dialog is shown only when the server sends both a
                    // change tip and title. Otherwise the code moves on without asking again, even
                    // when the versions grew.
                    if (!isFirstShow && !TextUtils.isEmpty(privacy.getChangeTip()) && !TextUtils.isEmpty(privacy.getChangeTitle())) {
                        changeListReady = true;
                    }

                    if (needShow && (defaultListReady || changeListReady)) {
                        LogUtil.d("checkPrivacyUpdate show dialog and isFirstShow = " + isFirstShow);
                        PrivacyUpdateFragment.open(context, privacy, isFirstShow,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            // Both accepted versions are saved, so the same
                                            // versions do not ask again. Declining exits the
                                            // process.
                                            Util.sharedPreferencesSave(KEY_PRIVACY_VERSION, privacyVersion, context);
                                            Util.sharedPreferencesSave(KEY_AGREEMENT_VERSION, agreementVersion, context);
                                            runActionIfNotTimeout(false);
                                        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                                            System.exit(0);
                                        }
                                    }
                                });
                    } else {
                        LogUtil.d("checkPrivacyUpdate not show dialog and isFirstShow = " + isFirstShow);
                        runActionIfNotTimeout(false);
                    }
                } else {
                    // A reply that is null or has a code other than 200 is treated like a failure
                    // and falls back to the local check.
                    runActionIfNotTimeout(true);
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (checkPrivacyTimeoutRunnable != null) {
                    mHandler.removeCallbacks(checkPrivacyTimeoutRunnable);
                }
                if (!checkPrivacyUpdateTimeout) {
                    checkShowlocalPrivacy(context, nextAction);
                }
            }
        };

        GsonRequest<ResponseTO<PrivacyUpdateTO>> request = new GsonRequest<ResponseTO<PrivacyUpdateTO>>(Request.Method.POST,
                uriString, listener, errorListener, null, type);

        RequestManager.startRequest(context, request);
    }

    /**
     * Asks only when the user has never accepted any version, with both stored versions at 0. It
     * then shows the bundled default title and tip with fixed versions. Accepting stores those
     * versions, so later fallbacks go straight to nextAction. Declining exits the process.
     */
    private void checkShowlocalPrivacy(Activity context, final Runnable nextAction) {
        final long privacyVersion = Util.getFromSharedPreferences(KEY_PRIVACY_VERSION, context, 0L);
        final long agreementVersion = Util.getFromSharedPreferences(KEY_AGREEMENT_VERSION, context, 0L);
        final boolean isFirstShow = (privacyVersion == 0 && agreementVersion == 0);
        if (isFirstShow) {
            LogUtil.d("checkShowlocalPrivacy isFirstShow true");
            PrivacyUpdateTO.PrivacyChangedTO localdata = new PrivacyUpdateTO.PrivacyChangedTO();
            localdata.setAgreementUrl("https://help.example/faq/user_agmt.html");
            localdata.setPrivacyPolicyUrl("https://help.example/faq/user_privacy.html");
            localdata.setAgreementVersion(2021101501L);
            localdata.setPrivacyPolicyVersion(2021102901L);
            localdata.setDefaultTitle(ContextHelper.getPluginContext(context).getString(R.string.dcn_user_default_aggrement_privacy_title));
            localdata.setDefaultTip(ContextHelper.getPluginContext(context).getString(R.string.dcn_user_default_aggrement_privacy_tip));
            PrivacyUpdateFragment.open(context, localdata, isFirstShow,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                // These values must match the versions set on localdata above. A
                                // later server version larger than them will prompt again through
                                // checkPrivacyUpdate.
                                Util.sharedPreferencesSave(KEY_PRIVACY_VERSION, 2021102901L, context);
                                Util.sharedPreferencesSave(KEY_AGREEMENT_VERSION, 2021101501L, context);
                                nextAction.run();
                            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                                System.exit(0);
                            }
                        }
                    });
        } else {
            LogUtil.d("checkShowlocalPrivacy isFirstShow false");
            nextAction.run();
        }
    }


    /**
     * Returns the lowercase hex MD5 of the first signing certificate, which is sent as the sign
     * parameter of the init request. Any exception, such as a missing package or an absent
     * signature, gives null.
     */
    public String getSingInfo() {
        try {
            PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(
                    mContext.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            Signature sign = packageInfo.signatures[0];
            MessageDigest msdTemp = MessageDigest.getInstance("MD5");
            msdTemp.reset();
            msdTemp.update(sign.toByteArray());
            byte[] digest = msdTemp.digest(); // 获得MD5摘要
            String singInfo = hex(digest);
            LogUtil.i("com.dorrevik", "md5 sign.toCharsString = " + singInfo);
            return singInfo;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Each byte becomes exactly two lowercase hex digits. Adding 0x100 to the unsigned byte always
     * yields three digits, and the first one is dropped. For example, 0x0A gives 0x10A, which
     * becomes "10a" and then "0a", while 0xFF gives "1ff" and then "ff".
     */
    private static String hex(byte[] bytes) {
        final StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            builder.append(Integer.toHexString(0x0100 + (bytes[i] & 0x00FF)).substring(1, 3));
        }
        return builder.toString();
    }
}
