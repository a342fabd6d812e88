/*
 * Exposes the SDK's single entry object, which a game calls to initialise, log in, open the member
 * center, log out, pay, exit, fetch user info and submit role data, and to which it forwards its
 * Activity lifecycle. getInstance stores the merchant, app, server and key values in static
 * fields, creates a main-looper Handler and starts InitManager; later calls use that instance, and
 * runOnUiThread drops posted work once destroy, finishGameActivity or clearInstance has cleared
 * the singleton. Both payment entry points check network and login first. Unless the user's
 * real-name setting or a missing AntiAddictionSdk instance skips it, they then pass through
 * AntiAddictionSdk.checkPay, and possibly a real-name form, before the recharge fragment opens.
 * Results reach the game through listeners held in static fields of ConstantsListener, so each new
 * call replaces the listener of the previous one.
 */
package com.dorrevik.impl;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;

import com.dorrevik.R;
import com.dorrevik.activity.InnerSdkLoadActivity;
import com.dorrevik.android.volley.Request;
import com.dorrevik.android.volley.Response;
import com.dorrevik.android.volley.VolleyError;
import com.dorrevik.antiaddiction.AntiAddictionSdk;
import com.dorrevik.antiaddiction.CheckPayCallback;
import com.dorrevik.antiaddiction.CommitCallback;
import com.dorrevik.antiaddiction.RealNameInfo;
import com.dorrevik.base.ISdkWxHandler;
import com.dorrevik.data.UriHelper;
import com.dorrevik.data.request.GsonRequest;
import com.dorrevik.data.request.RequestManager;
import com.dorrevik.data.to.BaseTO;
import com.dorrevik.data.to.RealInfoTo;
import com.dorrevik.data.to.ServerPayAmountTO;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.dialog.FloatHintDialog;
import com.dorrevik.fragment.ExitFragment;
import com.dorrevik.fragment.FloatFragment;
import com.dorrevik.fragment.InitManager;
import com.dorrevik.fragment.LoginFragment2;
import com.dorrevik.fragment.PermissionReasonFragment;
import com.dorrevik.fragment.RealNameFragment;
import com.dorrevik.fragment.UCenterInputRechargeFragment;
import com.dorrevik.fragment.UCenterMainFragment;
import com.dorrevik.fragment.UCenterRechargeFragment;
import com.dorrevik.fragment.helper.MessageHelper;
import com.dorrevik.permission.PermissionUtil;
import com.dorrevik.service.PollingService;
import com.dorrevik.util.ClientCrashHandler;
import com.dorrevik.util.ConstantsListener;
import com.dorrevik.util.ReportLogger;
import com.dorrevik.util.LogUtil;
import com.dorrevik.util.PollingUtils;
import com.dorrevik.util.SoundUtil;
import com.dorrevik.util.StatUtil;
import com.dorrevik.util.Util;
import com.dorrevik.widget.FloatView;
import com.dorrevik.widget.NewMessageHintView;
import com.google.gson.Gson;
import com.qihoo360.replugin.RePlugin;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * SDK 模块入口类
 */
public class Dorrevik {
    /** SDK版本号 */
    public static final String VERSION_NAME = "4.9.2";
    public static final String VERSION_CODE = "4922";

    /**
     * Starting positions for the float button. mInitLocation defaults to LOCATION_RIGHT_BOTTOM
     * (5), and this class only stores and returns it through getInitLocation and setInitLocation.
     */
    public static final int LOCATION_LEFT_TOP = 0;
    public static final int LOCATION_LEFT_CENTER_VERTICAL = 1;
    public static final int LOCATION_LEFT_BOTTOM = 2;
    public static final int LOCATION_RIGHT_TOP = 3;
    public static final int LOCATION_RIGHT_CENTER_VERTICAL = 4;
    public static final int LOCATION_RIGHT_BOTTOM = 5;
    /** 登录成功广播Action */
    public static final String ACTION_LOGIN_SUCCESS = "ACTION_LOGIN_SUCCESS";

    /**
     * Accepted eventType values for submitGameRoleData. A value outside 1 to 3 is still submitted;
     * it only causes a toast and an error log when ReportLogger is enabled.
     */
    public static final int TYPE_ENTER_GAME = 1;
    public static final int TYPE_CREATE_NEW_ROLE = 2;
    public static final int TYPE_LEVEL_UP = 3;

    public static final String DJ_PREFIX_STR = "dj_";

    /**
     * Last Activity handed in by resume, openLoginDialog or openMemberCenterDialog. The float
     * button is shown on it and finishGameActivity finishes it; it stays null until one of those
     * calls has run.
     */
    public Activity mActivity;
    /**
     * Singleton slot tested by checkDorrevik. Once destroy, finishGameActivity or clearInstance
     * sets it to null, runOnUiThread stops running work even on an object the caller still holds.
     */
    private static Dorrevik mInstance;
    /**
     * These identifiers are static, so the static getters work without an instance. They are
     * written by the constructor, and setServerSeqNum can overwrite the server number later.
     */
    private static String sAppKey;
    private static String sAppId;
    private static String sMerchantId;
    private static String sServerSeqNum;
    /**
     * Created by the constructor and returned by getInitManager. It is null before the first
     * getInstance, and destroy does not clear it.
     */
    private static InitManager mInitManager;

    private int mInitLocation = LOCATION_RIGHT_BOTTOM;
    /**
     * The float button is shown only when this flag, mShowFloatView and the login state are all
     * true at the moment resume or showFloatView runs its posted check.
     */
    private boolean mShowDorrevikIconAfterLogin = true;
    private boolean mShowFloatView = true;
    /**
     * user id
     */
    private String mUserId = "null";
    /**
     * channel id
     */
    private String mChannelId = "null";
    /**
     * device id
     */
    private String mDeviceId = "null";
    /**
     * current time
     */
    private String mTime = "null";

    /**
     * Bound to the main looper by initHandler, so every runnable passed to runOnUiThread executes
     * on the UI thread, whatever thread called in.
     */
    private Handler mHandler;

    /**
     * Application context of the Activity given to the constructor; used for preferences, network
     * requests, polling, database access and string lookups.
     */
    Context mContext;

    /**
     * 是否缓存浮窗fragment
     */
    public boolean isCacheFloatFragment = true;

    /**
     * 是否关闭WebView硬件加速
     */
    public boolean isWebLayerSoftware = false;

    /**
     * 资源文件路径
     */
    public String rFilePath = "";
    /**
     * Cleared by the first openLoginDialog whose runnable actually runs, so UriHelper.initUdid
     * runs once per instance; an instance built after destroy starts with true again.
     */
    boolean firstCallLoginInSession = true;

    private final int CHECK_PERMISSION_IN_PLUGIN_MIN_FRAME_VER_CODE = 103;

    /**
     * Time in milliseconds of the last logout let through by isFastDoubleClickForLogOut; it starts
     * at 0 and is shared by all instances.
     */
    private static long lastClickTimeForLogOut;

    /** WeChat auth handler (WeixinAuthHelper); the host's WeChat entry activity hands it the responses. */
    private ISdkWxHandler mWxHandler;

    /**
     * Private, so getInstance is the only way to build one. Stores the four identifiers in static
     * fields, registers the listener, reads the package channel, creates the main-looper handler
     * and sets up crash handling, then creates and starts InitManager with the Activity as its
     * last step.
     */
    private Dorrevik(Activity activity, String merchantId, String appId,
            String serverSeqNum, String appKey, InitListener sInitListener) {
        mContext = activity.getApplicationContext();
        // 传入一个ApplicationContext,在之后util中使用
        Util.init(mContext);
        sMerchantId = merchantId;
        sAppId = appId;
        sServerSeqNum = serverSeqNum;
        sAppKey = appKey;
        ConstantsListener.sInitListener = sInitListener;
        mChannelId = Util.getPackageChannel(mContext);
        initHandler();
        ClientCrashHandler.getInstance(mContext);
        mInitManager = new InitManager(activity);
        mInitManager.startInit();
    }

    /**
     * @param activity
     *            activity
     * @param merchantId
     *            商户ID
     * @param appId
     *            应用ID
     * @param serverSeqNum
     *            服务器编号
     * @param appKey
     *            应用KEY
     * @param sInitListener
     *            初始化后的监听器
     * @return Downjoy对象
     * @deprecated
     */
    @Deprecated
    public synchronized static Dorrevik getInstance(Activity activity,
            String merchantId, String appId, String serverSeqNum, String appKey,
            InitListener sInitListener) {
        // serverSeqNum must be non-empty and contain digits only. "12" passes, while "" or "s12"
        // throws here, before any field is written.
        if (TextUtils.isEmpty(serverSeqNum) || !TextUtils.isDigitsOnly(
                serverSeqNum)) {
            throw new IllegalArgumentException("serverSeqNum只能为数字");
        }
        // Only logs an error when called off the main thread; the method continues either way.
        throwIfNotOnMainThread("Dorrevik getInstance");
        // The listener is stored before the null check, so a repeat call replaces whatever
        // listener an earlier call registered.
        ConstantsListener.sInitListener = sInitListener;
        // When an instance already exists, the call neither re-initialises nor applies the new
        // identifiers. It only reports completion at once to the listener passed in this call.
        if (null == mInstance) {
            mInstance = new Dorrevik(activity, merchantId, appId, serverSeqNum,
                    appKey, sInitListener);
        } else if (sInitListener != null) {
            sInitListener.onInitComplete();
        }
        return mInstance;
    }


    /**
     * SDK初始化接口<br/>
     * 插件未安装时延迟1秒后重试。
     *
     * @param context
     *            context
     * @param merchantId
     *            商户ID
     * @param appId
     *            应用ID
     * @param serverSeqNum
     *            服务器编号
     * @param appKey
     *            应用KEY
     * @param listener
     *            初始化结束后的回调
     */
    @Deprecated
    public synchronized static void initDorrevik(Context context,
            String merchantId, String appId, String serverSeqNum, String appKey,
            InitListener listener) {
        // Puts the four identifiers into one Bundle under fixed keys and starts
        // InnerSdkLoadActivity through the host context. The listener goes into sInitListener2,
        // not the sInitListener that getInstance uses.
        Runnable task = new Runnable() {
            @Override
            public void run() {
                //**SDK插件化，在宿主中插入回调Listener。
                ConstantsListener.sInitListener2 = listener;
                Bundle bd = new Bundle();
                bd.putString("MERCHANT_ID", merchantId);
                bd.putString("APP_ID", appId);
                bd.putString("SERVER_SEQ_NUM", serverSeqNum);
                bd.putString("APP_KEY", appKey);
                //SDK插件化，宿主加载InnerSdkLoadActivity。
                IntentBuilder build = IntentBuilder.create(
                        ContextHelper.getHostContext(context),
                        InnerSdkLoadActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is what Android requires when the starting context is not
                // an Activity. The identifiers travel together as the CPINFO extra.
                build.intent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("CPINFO", bd);
                build.startActivity();
            }
        };

        // When the RePlugin host is initialised but the plugin is not yet installed, the whole
        // call is repeated after 1000 ms with the same arguments, with no limit on attempts. When
        // the host is not initialised, or the plugin is present, the task runs at once.
        if (RePlugin.isHostInitialized() && !RePlugin.isPluginInstalled(
                "downjoyimpl")) {
            Log.d("sdkplugin",
                    " plugin not installed ?!! = " + RePlugin.isPluginInstalled(
                            "downjoyimpl") + ", inited=" + RePlugin.isHostInitialized());
            // new Handler() binds to the calling thread's Looper, so this retry path needs a
            // caller on a thread that has one, such as the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    initDorrevik(context, merchantId, appId, serverSeqNum, appKey, listener);
                }
            }, 1000);
        } else {
            task.run();
        }
    }

    public static InitManager getInitManager() {
        return mInitManager;
    }

    public static Dorrevik getInstance() {
        return mInstance;
    }

    /**
     * Drops only the singleton reference. The static identifiers, InitManager and the
     * ConstantsListener listeners remain, and the next getInstance with arguments builds a fresh
     * object.
     */
    public static void clearInstance() {
        mInstance = null;
    }

    /**
     * get merchantId
     *
     * @return merchantId
     */
    public static String getMerchantId() {
        // Null or empty stored values come back as "", so callers of this and the three getters
        // below never receive null.
        return TextUtils.isEmpty(sMerchantId) ? "" : sMerchantId;
    }

    /**
     * get appId
     *
     * @return String app id
     */
    public static String getAppId() {
        return TextUtils.isEmpty(sAppId) ? "" : sAppId;
    }

    /**
     * get app key
     *
     * @return String app key
     */
    public static String getAppKey() {
        return TextUtils.isEmpty(sAppKey) ? "" : sAppKey;
    }

    /**
     * get server number
     *
     * @return String server number
     */
    public static String getServerSeqNum() {
        return TextUtils.isEmpty(sServerSeqNum) ? "" : sServerSeqNum;
    }

    /**
     * On destroy of Activity
     */
    public void destroy() {
        // Stops the polling service under the same action string that logout uses, closes the
        // database helper and resets UriHelper's HTTPS and reserve flags. It then removes the
        // float view and finally drops the singleton, so work queued through runOnUiThread
        // afterwards is skipped.
        if (ReportLogger.isEnabled()) ReportLogger.addLifecycleEvent("destroy");

        PollingUtils.stopPollingService(mContext, PollingService.class,
                "action.dorrevik.polling.service");

        DatabaseUtil.destory();

        // Undoes any setReqNetworkMothd(false), so the next instance starts with HTTPS again.
        UriHelper.isUseHttps = true;
        UriHelper.setResererve(false);
        FloatView.destroy();

        // 清空当前实例
        mInstance = null;
    }

    /**
     * 游戏Activity的onConfigurationChanged方法在横竖屏切换时请务必调用。
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (ReportLogger.isEnabled()) ReportLogger.addLifecycleEvent("onConfigurationChanged");
        // Forwarded only when a float view currently exists; otherwise the configuration change is
        // ignored here.
        if (FloatView.getCurrent() != null)
            FloatView.getCurrent().onConfigurationChanged(newConfig);
    }

    /**
     * 游戏Activity的onResume方法，
     *
     * @param activity
     *            activity
     */
    public void resume(final Activity activity) {
        // Rejected before any other step, because the float button is later shown on this
        // Activity.
        if (activity == null) {
            throw new IllegalArgumentException(
                    "activity  should not be null in resume Method");
        }
        if (ReportLogger.isEnabled()) ReportLogger.addLifecycleEvent("resume");
        throwIfNotOnMainThread("Dorrevik resume");
        // Stored synchronously, so the posted runnable below and later showFloatView calls use
        // this Activity.
        this.mActivity = activity;
        // Posted rather than run inline, so login state and both flags are read when the main
        // looper reaches the runnable. If any of the three is false, the button and any
        // new-message hint are closed.
        runOnUiThread(new Runnable() {
            public void run() {
                if (Util.isLogined(mContext) && mShowDorrevikIconAfterLogin
                        && mShowFloatView) {
                    showFloatingButton(mActivity);
                } else {
                    hideFloatingButton();
                    NewMessageHintView.closeNewMsgHintView();
                }
            }
        });
    }

    /**
     * 游戏Activity的onPause方法，
     */
    public void pause() {
        if (ReportLogger.isEnabled()) ReportLogger.addLifecycleEvent("pause");
        throwIfNotOnMainThread("Dorrevik pause");
        // Hides the button and then saves its location, closes the hint and stops sound, all in
        // one posted runnable that runs after pause has returned.
        runOnUiThread(new Runnable() {
            public void run() {
                hideFloatingButton();
                if (FloatView.getCurrent() != null)
                    FloatView.getCurrent().saveFloatButtonLocation();
                NewMessageHintView.closeNewMsgHintView();
                SoundUtil.stopSound();
            }
        });
    }

    /**
     * 显示浮标，可在onResume和pause调用
     */
    public void showFloatView() {
        // The flag is set first, so later resume calls also show the button. Showing it now still
        // needs a logged-in user and mShowDorrevikIconAfterLogin.
        mShowFloatView = true;
        runOnUiThread(new Runnable() {
            public void run() {
                if (Util.isLogined(mContext) && mShowDorrevikIconAfterLogin
                        && mShowFloatView) {
                    showFloatingButton(mActivity);
                } else {
                    hideFloatingButton();
                }
            }
        });
    }

    /**
     * 隐藏浮标，可在onResume和pause调用
     */
    public void hideFloatView() {
        // Hides on the calling thread instead of posting. The cleared flag stops resume from
        // showing the button again until showFloatView is called.
        mShowFloatView = false;
        hideFloatingButton();
    }

    /**
     * 关闭游戏窗口,传了Activity就finish掉，如果没传Activity，那么这里只是清空数据
     */
    public void finishGameActivity() {
        // Without an Activity from resume or login, only the stored user is cleared. Either way
        // the singleton is dropped afterwards, so later runOnUiThread calls do nothing.
        if (mActivity != null) {
            mActivity.finish();
        }
        // 然后清空内存中的申请的数据和静态变量的值
        Util.cleanUserTO(mContext);
        clearInstance();
    }

    /**
     * 获取统计信息
     *
     * @return string info of analtics
     */
    @Deprecated
    public String getAnaltics() {
        // Reads the current user id from preferences, or the text "null" when none is stored, and
        // stamps the current time. It then joins user, app id, merchant id, channel, device and
        // time with a leading pipe, e.g. "|42|a1|m1|ch|null|<millis>".
        mUserId = Util.getFromSharedPreferences(
                "key_sp_current_user_id", mContext, "null");
        mTime = String.valueOf(System.currentTimeMillis());
        String message = "|" + mUserId + "|" + sAppId + "|" + sMerchantId + "|"
                + mChannelId + "|" + mDeviceId + "|" + mTime;
        return message;
    }

    /**
     * SDK登录弹窗
     *
     * @param activity
     *            上下文
     * @param loginListener
     *            登录监听器
     */
    public void openLoginDialog(final Activity activity,
            final CallbackListener<InnerLoginInfo> loginListener) {
        // A rapid repeat call is dropped silently, with no listener callback; the same guard
        // starts the other dialog, payment and getInfo entry points.
        if(Util.isFastDoubleClick()){
            return;
        }
        // The login listener is global, so a second login request replaces the first one's
        // listener.
        ConstantsListener.sLoginListener = loginListener;
        mActivity = activity;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again inside the runnable, because the instance may be cleared between
                // posting and running.
                if (!checkDorrevik()) {
                    return;
                }
                // 本次会话首次登录时才初始化udid
                if (firstCallLoginInSession) {
                    UriHelper.initUdid(activity);
                    firstCallLoginInSession = false;
                }
                LoginFragment2.openLoginFragment(activity);
            }
        });
    }

    /**
     * Reads a static String field FRAME_VERSION_CODE from the host's com.dorrevik.Dorrevik class
     * by reflection through RePlugin's host class loader. The value stays 103 when the host is not
     * initialised, when the class or field is missing, when access fails, or when the text is
     * null, empty or not numeric; e.g. "105" gives 105 and "abc" gives 103.
     */
    private int getFrameVersionCode(Context context) {
        int frameVersion = 103;
        if (RePlugin.isHostInitialized()) {
            try {
                Class Dorrevik = RePlugin.getHostClassLoader().loadClass("com.dorrevik.Dorrevik");
                Field field = Dorrevik.getDeclaredField("FRAME_VERSION_CODE");
                String versionText = (String) field.get(null);
                if (!TextUtils.isEmpty(versionText)) {
                    frameVersion = Integer.parseInt(versionText);
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return frameVersion;
    }

    /**
     * Returns, in fixed order, whichever of the external-storage write and phone-state read
     * permissions is not granted; an empty list means both are granted.
     */
    private List<String> getLackPermissions(Activity activity) {
        String perms[] = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.READ_PHONE_STATE"};

        List<String> lackPermissions = new ArrayList<String>();
        for (String perm : perms) {
            if (ActivityCompat.checkSelfPermission(activity, perm) != PackageManager.PERMISSION_GRANTED) {
                lackPermissions.add(perm);
            }
        }
        return lackPermissions;
    }

    /**
     * 检查缺少的权限，如果所有权限都有了，就直接回调
     * @param activity
     * @param callback
     */
    private void checkPermission(final Activity activity, final PermissionUtil.RequestPermissionListener callback) {
        // Reports granted at once with callback(true, false) if the preference flag is already
        // saved, if the host frame version is below 103, or if no permission is missing. Otherwise
        // it first shows the reason dialog, and only when that dialog is confirmed does it run the
        // PermissionUtil request with the missing permissions.
        boolean checkedPermission = Util.getFromSharedPreferences(activity, "dj_has_checked_permission", false);
        if(checkedPermission) callback.callback(true, false);
        else {
            // e.g. a host reporting 102 leaves the check to the host and returns here, while 103
            // or the fallback value goes on to the permission lookup.
            int currentFrameVersionCode = getFrameVersionCode(activity);
            int notPermissionVersionCode = 103;
            if (currentFrameVersionCode < notPermissionVersionCode) {//低于103版本的壳子，由壳子检查权限
                LogUtil.e("frameVersion = " + currentFrameVersionCode + ", checkPermission in shell");
                callback.callback(true, false);
                return;
            }
            final List<String> needRequest = getLackPermissions(activity);
            if(needRequest.isEmpty()) {
                callback.callback(true, false);
            } else {
                showPermissionReasonDialog(activity, new Runnable() {
                    @Override
                    public void run() {
                        new PermissionUtil.Builder()
                                .with(activity)
                                .setShowRequest(false)
                                .setShowSetting(false)
                                .setCancelBtnText("取消")
                                .setEnsureBtnText("确定")
                                .setMsgColor(-1)
                                .setSettingMsg("当前应用缺少必要权限。\n请点击\"设置\"-\"权限\"打开所需权限。")
                                .setSettingCancelText("取消")
                                .setSettingEnsureText("确定").build()
                                .request("游戏需要存储、设备信息等权限才能正常运行", needRequest.toArray(new String[0]), callback);
                        // Saved right after request returns, whatever the user answers, so every
                        // later call takes the early return at the top.
                        Util.sharedPreferencesSave(activity, "dj_has_checked_permission", true);
                    }
                });
            }
        }
    }

    private void showPermissionReasonDialog(final Activity activity, final Runnable nextAction) {
        // The negative button sends code 2002 with null data to the global login listener, if one
        // is set, and nothing else happens; any other button runs nextAction.
        PermissionReasonFragment.open(activity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    if (ConstantsListener.sLoginListener != null)
                        ConstantsListener.sLoginListener.callback(2002, null);
                } else {
                    nextAction.run();
                }
            }
        });
    }

    /**
     * SDK我的帐号弹窗
     *
     * @param activity
     *            上下文
     */
    public void openMemberCenterDialog(final Activity activity) {
        if(Util.isFastDoubleClick()){
            return;
        }
        // When no user is logged in, a toast is shown and the method returns; the member-center
        // URL is never built.
        if (!Util.isLogined(activity)) {
            Util.showToast(activity, ContextHelper.getPluginContext(activity).getString(R.string.dcn_tip_no_login));
            return;
        }
        // Relies on the login check above for a stored user. The URL is built from that user's mid
        // and token before posting, so it reflects the user at call time.
        UserTO userTO = Util.getUserTO(mContext);

        final String url = UriHelper.getNewUCenterIndexUri(activity.getApplicationContext(),
                userTO.getMid(), userTO.getAccessToken());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity = activity;
                UCenterMainFragment.open(activity, url);
            }
        });
    }

    /**
     * Returns true when less than 500 ms have passed since the last accepted call, and only
     * accepted calls move the stamp. With calls at t, t+300 and t+600 ms, the second is rejected
     * and the third passes. A gap of 0, or a negative gap after a clock change, is accepted.
     */
    private static boolean isFastDoubleClickForLogOut() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTimeForLogOut;
        if (0 < timeD && timeD < 500) {
            return true;
        }
        lastClickTimeForLogOut = time;
        return false;
    }

    public void logout(Context context) {
        // Same as the two-argument form without a per-call listener; the global listener from
        // setLogoutListener is still notified.
        logout(context, null);
    }

    public void logout(Context context, LogoutListener logoutListener) {
        // 防止短时间内重复登出
        if(isFastDoubleClickForLogOut()){
            return;
        }

        // A null context returns without any callback, and this check runs after the repeat-click
        // stamp has already been updated.
        if (null == context){
            return;
        }
        UserTO userTO = Util.getUserTO(mContext);
        //如果userTO为null,或者用户id为0，说明没登录成功
        if (null == userTO || userTO.getMid() <= 0) {
            if (ConstantsListener.sLogoutListener != null) {
                ConstantsListener.sLogoutListener.onLogoutSuccess();
            }
            if (logoutListener != null) {
                logoutListener.onLogoutSuccess();
            }
            return;
        }

        // The server logout request is fire-and-forget: both outcomes are ignored, and the local
        // sign-out below runs at once without waiting for the response.
        Uri uri = UriHelper.getNewLogoutUri(context, userTO.getAccessToken());
        GsonRequest<BaseTO> requestLogout = new GsonRequest<BaseTO>(
                Request.Method.POST, uri.toString(),
                new Response.Listener<BaseTO>() {

                    @Override
                    public void onResponse(BaseTO response) {
                        // logout do nothing if success
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // logout do nothing if failed
                    }
                }, null, BaseTO.class);

        RequestManager.startRequest(mContext, requestLogout);

        // Local sign-out: drops the cached float fragment, clears the stored user, hides the
        // button and stops polling, before the listeners are told.
        FloatFragment.clearFloatFragment();

        Util.cleanUserTO(mContext);
        hideFloatingButton();
        PollingUtils.stopPollingService(mContext, PollingService.class,
                "action.dorrevik.polling.service");

        // The current-user key is set to the text "null", the same default that getAnaltics uses
        // when reading it.
        Util.sharedPreferencesSave("key_sp_current_user_id", "null",
                mContext);
        // 标记切换账号需要重启App
        Util.sharedPreferencesSave(mContext, "KEY_SP_RESTART_APP_TO_SWITCH_ACCOUNT", true);
        // Removes the stored system messages and sets the new-message count to 0, so no message
        // state of the old account remains.
        DatabaseUtil.getInstance(mContext).clearAllSystemMsg();
        MessageHelper.setNewMsgNum(mContext, 0, null, false);

        // Listeners are told after local state is cleared, but before online logging stops and
        // AntiAddictionSdk logs out.
        if (ConstantsListener.sLogoutListener != null) {
            ConstantsListener.sLogoutListener.onLogoutSuccess();
        }
        if (logoutListener != null) {
            logoutListener.onLogoutSuccess();
        }
        StatUtil.stopOnlineLog();
        // 关闭防沉迷
        if (AntiAddictionSdk.getInstance() != null) {
            AntiAddictionSdk.getInstance().logout();
        }
    }

    /**
     * SDK支付弹窗
     *
     * @param activity
     * @param serverPayOrderNo
     *            服务器订单号
     * @param listener
     */
    public void openServerPaymentDialog(final Activity activity,
            final String serverPayOrderNo, final CallbackListener<String> listener) {
        if(Util.isFastDoubleClick()){
            return;
        }
        // When ReportLogger is enabled, activity's class name is logged, so activity must then be
        // non-null.
        if (ReportLogger.isEnabled()) ReportLogger.addLogEntry("openServerPaymentDialog", activity.getClass().getName(), serverPayOrderNo);
        // Network and login are checked before any anti-addiction step; either failure reports
        // 2001 with a localized message, provided a listener exists.
        if(!Util.hasConnectedNetwork(mContext)){
            if(listener != null){
                listener.callback(2001, mContext.getString(R.string.dcn_no_network));
            }
            return;
        }
        if (!Util.isLogined(mContext)) {
            if(listener != null){
                listener.callback(2001, mContext.getString(R.string.dcn_tip_no_login));
            }
            return;
        }
        doServerPayCheck(activity, serverPayOrderNo, listener);
    }

    private void doServerPayCheck(final Activity activity,
            final String serverPayOrderNo, final CallbackListener<String> listener) {
        // No stored user is reported like a missing login. The same 2001 code and message are
        // used, so callers cannot tell these two cases apart.
        final UserTO user = Util.getUserTO(activity);
        if (user == null) {
            if (listener != null) {
                listener.callback(2001, mContext.getString(R.string.dcn_tip_no_login));
            }
            return;
        }

        // Shared last step of every path that allows payment: it registers the pay listener
        // globally and opens the recharge fragment for the server order number on the UI thread.
        final Runnable payRunable = new Runnable() {
            @Override
            public void run() {
                // Stored only when payment actually opens, so rejected attempts leave the previous
                // global pay listener in place.
                ConstantsListener.sPayListener = listener;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(!checkDorrevik()) {
                            return;
                        }
                        Bundle extras = new Bundle();
                        extras.putInt("KEY_POSITION", 111);
                        extras.putString("KEY_ORDER_NO", serverPayOrderNo);
                        extras.putInt("KEY_THEME", R.style.dcn_full_screen_activity);
                        UCenterRechargeFragment.open(activity, extras);
                    }
                });

            }
        };

        final RealInfoTo realInfoTo = user.getRealInfo();
        Log.d("ng_daa", "openServerPay instance=" + AntiAddictionSdk.getInstance() + ", " + new Gson().toJson(realInfoTo));
        // The server amount lookup is skipped and payment opens at once when the user has no
        // real-name info, when the setting is 3, or when no AntiAddictionSdk instance exists.
        if (realInfoTo == null ||
                realInfoTo.getPay_real_setting_status() == 3/*不验证*/
                || AntiAddictionSdk.getInstance() == null) {
            payRunable.run();
            return;
        }

        // Otherwise the server is asked for the order amount, which then becomes the money
        // argument of payAntiAddictionCheck.
        String nbUri = UriHelper.getServerPayCheckUrl(activity,
                user.getMid(), user.getAccessToken(), serverPayOrderNo);
        GsonRequest<ServerPayAmountTO> getUserRealReq = new GsonRequest<>(
                Request.Method.POST, nbUri, new Response.Listener<ServerPayAmountTO>() {
                    @Override
                    public void onResponse(ServerPayAmountTO payAmountTO) {
                        // A null body opens payment rather than failing.
                        if (payAmountTO == null) {
                            payRunable.run();
                            return;
                        }
                        // Any code other than 2000 ends the flow with 2001 and the server's
                        // message, and payment does not open.
                        if (payAmountTO.getCode() != 2000) {
                            if (listener != null) {
                                listener.callback(2001, "支付失败:" + payAmountTO.getMsg());
                            }
                            return;
                        }
                        String amountS = payAmountTO.getAmount();
                        // A missing or unparsable amount stays 0 and, like any amount of 0 or
                        // less, opens payment without checkPay; e.g. "6.00" becomes 6.0 and goes
                        // on to checkPay.
                        float payAmount = 0;
                        try {
                            payAmount = Float.parseFloat(amountS);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                        if(payAmount <= 0) {
                            payRunable.run();
                            return;
                        }
                        payAntiAddictionCheck(activity, user, payAmount, payRunable, listener);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed request also opens payment instead of blocking it.
                        Log.e("ng_daa", "serverPayCheck error " + error.getMessage());
                        payRunable.run();
                    }
                }, null, ServerPayAmountTO.class);
        RequestManager.startRequest(mContext, getUserRealReq);
    }

    /**
     * Maps the checkPay result: 200 and 199 run payRunable, 301 reports the limit with the SDK
     * message, 302 opens the real-name form, and any other code reports the operation as
     * forbidden. Both callers test AntiAddictionSdk.getInstance() for null beforehand.
     */
    private void payAntiAddictionCheck(final Activity activity, final UserTO user, final float money,
            final Runnable payRunable, @NonNull final CallbackListener<String> listener) {
        Log.d("ng_daa", "payAntiAddictionCheck " + money);
        AntiAddictionSdk.getInstance().checkPay(activity, money, new CheckPayCallback() {
            @Override
            public void callback(int code, final String message) {
                Log.d("ng_daa", "openPay antiSdk callback " + code + ", " + message);
                if (code == 200 || code == 199) {
                    payRunable.run();
                    return;
                }
                if (code == 301) {
                    // 不允许支付
                    listener.callback(2001, "支付金额受限。" + message);
                    return;
                }
                if (code == 302) {
                    // 需要实名认证
                    onPayCommitRealName(activity, message, user, money, listener, payRunable);
                    return;
                }
                if (listener != null) {
                    listener.callback(2001, "禁止本次操作。" + message);
                }
            }
        });
    }

    private void onPayCommitRealName(final Activity activity, String message, final UserTO user, final float money,
            @NonNull final CallbackListener<String> listener, final Runnable payRunable) {
        // The real-name form reports its own result. Any code other than 200 ends with 2001, and
        // on 200 the returned record is committed to AntiAddictionSdk.
        RealNameFragment.open(activity, message, user.getAccessToken(), user.getMid(), new RealNameFragment.RealNameResultListener() {
            @Override
            public void onResult(int code, String name, String idNumber, final RealInfoTo realInfoTo1) {
                if (code != 200) {
                    listener.callback(2001, "需要实名认证后才能支付");
                    return;
                }

                // Built from the record that the form returned, with certificate type "0" and
                // verify status "1" fixed. Age and the adult flag are turned into text by
                // concatenation, e.g. age 17 becomes "17".
                RealNameInfo realNameInfo = new RealNameInfo();
                realNameInfo.setCertificateNo(realInfoTo1.getIdCardMd5());
                realNameInfo.setCertificateType("0");
                realNameInfo.setAge("" + realInfoTo1.getAge());
                realNameInfo.setIsAdult("" + realInfoTo1.getAdult());
                realNameInfo.setBirthday(realInfoTo1.getBirthday());
                realNameInfo.setVerifyStatus("1");
                realNameInfo.setGovPi(realInfoTo1.getGovPi());
                AntiAddictionSdk.getInstance().cpCommitRealName(activity, realNameInfo, new CommitCallback() {
                    @Override
                    public void callback(int code, String message) {
                        if (code != 200) {
                            listener.callback(2001, "实名认证提交失败");
                            return;
                        }

                        // Any non-zero adult value counts as adult and pays at once. A value of 0
                        // leads to a second checkPay with the same amount, so the minor limits
                        // apply to this payment.
                        if (realInfoTo1.getAdult() != 0) {
                            payRunable.run();
                        }
                        else {
                            //未成年的情况，实名认证提交后，再checkpay一次
                            checkPayAgainAfterCommitRealName();
                        }
                    }

                    private void checkPayAgainAfterCommitRealName() {
                        AntiAddictionSdk.getInstance().checkPay(activity, money, new CheckPayCallback() {
                            @Override
                            public void callback(int code, String message) {
                                // Unlike the first pass, code 302 is not handled here: it reaches
                                // the final branch and is reported as forbidden.
                                if (301 == code) {
                                    listener.callback(2001, "支付金额受限。" + message);
                                }
                                else if (200 == code || 199 == code) {
                                    payRunable.run();
                                }
                                else {
                                    listener.callback(2001, "禁止本次操作。" + message);
                                    Log.d("ng_daa", "after realname second checkPay：" + code + ", " + message);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * SDK支付窗口
     *
     * @param activity
     *            上下文
     * @param money
     *            支付的金额,单位:人民币元, 小于等于0时以输入金额的形式充值
     * @param productId
     *            产品ID
     * @param productName
     *            产品名称
     * @param body
     *            订单描述
     * @param transNo
     *            订单号
     * @param txtServerId
     *            CP扩展信息
     *@param zoneId
     *            游戏区ID
     *@param zoneName
     *            区名
     *@param roleId
     *            角色ID
     *@param roleName
     *            角色名
     * @param cpSign CP签名
     */
    public String openPaymentDialog(final Activity activity, final float money, final String productId,
            final String productName, final String body, final String transNo, final String txtServerId,
            final String zoneId, final String zoneName,
            final String roleId, final String roleName, final String cpSign,
            final CallbackListener<String> listener) {
        // A null return means an early rejection: repeat click, empty cpSign, no network or no
        // login, and only the last three call the listener. Otherwise transNo is returned before
        // any anti-addiction result or payment screen exists.
        if(Util.isFastDoubleClick()){
            return null;
        }
        if (ReportLogger.isEnabled()) ReportLogger.addLogEntry("openPaymentDialog", activity.getClass().getName(),
                String.valueOf(money), productId, productName, body, transNo, txtServerId, zoneId, zoneName, roleId, roleName, cpSign);
        // cpSign is checked before network and login, so a missing signature is reported even when
        // offline.
        if (TextUtils.isEmpty(cpSign)) {
            if (listener != null) {
                listener.callback(2001, mContext.getString(R.string.dcn_no_sp_sign));
            }
            return null;
        }
        if(!Util.hasConnectedNetwork(mContext)){
            if (listener != null) {
                listener.callback(2001, mContext.getString(R.string.dcn_no_network));
            }
            return null;
        }
        //未登录
        if (!Util.isLogined(mContext)) {
            if(listener != null)
                listener.callback(2001, mContext.getString(R.string.dcn_tip_no_login));
            return null;
        }

        final UserTO user = Util.getUserTO(mContext);
        final RealInfoTo realInfoTo = user.getRealInfo();
        Log.d("ng_daa", "openPay instance=" + AntiAddictionSdk.getInstance() + ", " + new Gson().toJson(realInfoTo));
        // Money of 0 or less skips anti-addiction and later opens the amount-input screen. For
        // example, money 0 opens UCenterInputRechargeFragment, while money 6 with checks active
        // goes through checkPay first.
        if (money <= 0 || realInfoTo == null
                || realInfoTo.getPay_real_setting_status() == 3/*不验证*/
                || AntiAddictionSdk.getInstance() == null) {
            doOpenPayment(activity, money, productId, productName, body, transNo, txtServerId,
                    zoneId, zoneName, roleId, roleName, cpSign, listener);
        }
        else {
            payAntiAddictionCheck(activity, user, money, new Runnable() {
                @Override
                public void run() {
                    doOpenPayment(activity, money, productId, productName, body, transNo, txtServerId,
                            zoneId, zoneName, roleId, roleName, cpSign, listener);
                }
            }, listener);
        }
        return transNo;
    }

    private void doOpenPayment(final Activity activity, final float money, final String productId,
            final String productName, final String body, final String transNo, final String txtServerId,
            final String zoneId, final String zoneName,
            final String roleId, final String roleName, final String cpSign,
            final CallbackListener<String> listener) {
        // The pay listener is stored globally before posting, replacing any listener from an
        // earlier payment.
        ConstantsListener.sPayListener = listener;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!checkDorrevik()) {
                    return;
                }
                // This Intent is never started; it only collects the extras that are passed to the
                // fragment as a Bundle.
                Intent intent = new Intent();
                intent.putExtra("KEY_POSITION", 1);
                intent.putExtra("KEY_MONEY", money);
                intent.putExtra("KEY_PRODUCT_ID", productId);
                intent.putExtra("KEY_PRDUCTNAME", productName);
                intent.putExtra("KEY_BODY", body);
                intent.putExtra("KEY_TRANS_NO", transNo);
                // Only a fixed amount above 0 adds the full-screen theme and opens
                // UCenterRechargeFragment; otherwise UCenterInputRechargeFragment opens without a
                // theme.
                if (money > 0) {
                    intent.putExtra("KEY_THEME", R.style.dcn_full_screen_activity);
                }
                intent.putExtra("KEY_TRANS_EXT", txtServerId);
                intent.putExtra("KEY_TRANS_ZONEID", zoneId);
                intent.putExtra("KEY_TRANS_ZONENAME", zoneName);
                intent.putExtra("KEY_TRANS_ROLEID", roleId);
                intent.putExtra("KEY_TRANS_ROLENAME", roleName);
                intent.putExtra("KEY_PAY_CP_SIGN", cpSign);
                if (money <= 0) {
                    UCenterInputRechargeFragment.open(activity, intent.getExtras());
                } else {
                    UCenterRechargeFragment.open(activity, intent.getExtras());
                }
            }
        });
    }

    /**
     * SDK退出弹窗
     *
     * @param activity
     *            上下文
     * @param exitLisener
     *            退出监听器
     */
    public void openExitDialog(final Activity activity,
            CallbackListener<String> exitLisener) {
        if(Util.isFastDoubleClick()){
            return;
        }
        // A null activity or listener returns without any callback; a valid listener is then
        // stored globally for the exit fragment to use.
        if (activity == null || exitLisener == null) {
            return;
        }
        ConstantsListener.sExitLisener = exitLisener;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!checkDorrevik()) {
                    return;
                }
                ExitFragment.openExitFragment(activity);
            }
        });
    }

    /**
     * 获取当前登录用户信息
     *
     * @param context
     *            上下文
     * @param listener
     *            回调
     */
    public void getInfo(final Context context, final CallbackListener<InnerUserInfo> listener) {
        if(Util.isFastDoubleClick()){
            return;
        }
        // Null arguments return silently. After that, each failure path reports 2001 with an
        // InnerUserInfo that carries only a message.
        if(null == context || null == listener){
            return;
        }
        if(!Util.hasConnectedNetwork(context)){
            listener.callback(2001, new InnerUserInfo("网络不可用"));
            return;
        }
        UserTO userTO = Util.getUserTO(context);
        // A token is needed to build the request; without a stored user or token, the listener
        // gets "没有登录" without any network call.
        if (null != userTO && !TextUtils.isEmpty(userTO.getAccessToken())) {
            Uri uri = UriHelper.getNewUserInfoUri(context,
                    userTO.getAccessToken());
            GsonRequest<UserTO> request = new GsonRequest<UserTO>(
                    Request.Method.POST, uri.toString(),
                    new Response.Listener<UserTO>() {

                        @Override
                        public void onResponse(UserTO userTO) {
                            InnerUserInfo info;
                            // Success needs a non-null body with message code 2000. umid is
                            // preferred, and mid's decimal text is used when umid is null, e.g.
                            // umid null with mid 123 gives "123".
                            if (userTO != null && userTO.getMsgCode() == 2000) {
                                info = new InnerUserInfo(
                                        userTO.getUmid() != null ? userTO.getUmid() : String.valueOf(userTO.getMid()),
                                        userTO.getUsername(),
                                        userTO.getPhone(),
                                        userTO.getSecurityPhone() ,
                                        userTO.getGender(),
                                        String.valueOf(userTO.getVip()),
                                        userTO.getAvatar());
                                listener.callback(2000, info);
                            } else {
                                // A null body yields an empty message; otherwise the server's
                                // description is passed on.
                                info = new InnerUserInfo(userTO == null ? "" : userTO.getMsgDesc());
                                listener.callback(2001, info);
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A request failure reports the localized connectivity message with
                            // 2001.
                            listener.callback(2001,
                                    new InnerUserInfo(
                                            context.getString(com.dorrevik.R.string.dcn_tip_connectivity_err)));
                        }
                    }, null, UserTO.class);
            RequestManager.startRequest(mContext, request);
        } else {
            listener.callback(2001, new InnerUserInfo("没有登录"));
        }
    }

    /**
     * Always posts, even when already on the main thread, so the action runs after the current
     * call returns. When the singleton is gone, the action is dropped without any notice to the
     * caller.
     */
    public void runOnUiThread(Runnable action ){
        if (checkDorrevik()) {
            mHandler.post(action);
        }
    }

    /**
     * Tests the static slot, not this object, so a Dorrevik the caller still holds stops doing UI
     * work once the slot is cleared; a new getInstance makes the check pass again.
     */
    final boolean checkDorrevik(){
        if (mInstance == null) {
            Log.w("Dorrevik", "Downjoy实例已经被销毁");
            return false;
        }
        return true;
    }

    /**
     * 设置登录后是否显示downjoy悬浮按钮，默认显示
     *
     * @param showDorrevikIcon
     *            是否显示downjoy悬浮按钮
     */
    public void showDorrevikIconAfterLogined(boolean showDorrevikIcon) {
        // Takes effect on the next resume or showFloatView; a button already on screen is not
        // hidden here.
        mShowDorrevikIconAfterLogin = showDorrevikIcon;
    }

    /**
     * 显示悬浮按钮
     */
    private void showFloatingButton(Activity activity) {
        // When FloatHintDialog does not allow the button for this Activity, nothing is shown and
        // no message is given.
        if(!FloatHintDialog.isCanShowFloat(activity)) return;
        FloatView.show(activity);
    }

    /**
     * 隐藏悬浮按钮
     */
    private void hideFloatingButton() {
        FloatView.hide();
    }

    public int getInitLocation() {
        return mInitLocation;
    }

    public void setInitLocation(int initLocation) {
        // Stored without a range check, so values outside the LOCATION constants are kept as
        // given.
        this.mInitLocation = initLocation;
    }

    /**
     * 设置网络请求方式
     *
     * @param useHttps
     *            是否使用https
     */
    public void setReqNetworkMothd(boolean useHttps) {
        // Static UriHelper flag that lasts until destroy resets it to true.
        UriHelper.isUseHttps = useHttps;
    }

    /**
     * 给静态变量sServerSeqNum赋值
     *
     * @param serverSeqNum
     *            服务器号
     */
    public void setServerSeqNum(String serverSeqNum) {
        // Unlike getInstance, no digits-only check is applied here, and the value replaces the
        // static number for every later getServerSeqNum call.
        sServerSeqNum = serverSeqNum;
    }

    private void initHandler() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void registerWxHandler(ISdkWxHandler handler) {
        // One slot only: a later register replaces the earlier handler.
        mWxHandler = handler;
    }

    public void unregisterWxHandler(ISdkWxHandler handler) {
        // Clears only when the same object is passed, so unregistering an older handler leaves a
        // newer one in place.
        if (mWxHandler == handler) {
            mWxHandler = null;
        }
    }

    public ISdkWxHandler getWxHandler() {
        return mWxHandler;
    }

    /**
     * 登出回调函数
     *
     * @param listener
     *            注销监听器
     */
    public void setLogoutListener(LogoutListener listener) {
        // Global listener; logout notifies it, and also any per-call listener given to logout.
        ConstantsListener.sLogoutListener = listener;
    }

    private static void throwIfNotOnMainThread(String activityDescription) {
        // Compares the calling thread's Looper with the main one; off the main thread it logs an
        // error with the description and returns normally.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Log.e("dorrevik", activityDescription + " must be invoked from the main thread.");
        }
    }

    /**
     * 提交游戏玩家角色信息
     * @param zoneId
     *            游戏区服id
     * @param zoneName
     *            游戏区服名
     * @param roleId
     *            游戏角色id
     * @param roleName
     *            游戏角色名
     * @param roleCTime
     *            玩家角色创建时间，unix时间戳，精确到秒或毫秒
     * @param roleLevelMTime
     *            玩家角色等级变化时间，unix时间戳，精确到秒或毫秒
     * @param roleLevel
     *            游戏角色等级
     * @param eventType
     *            事件类型，提交数据类型（1-进入游戏，2-创建角色，3-角色等级提升）
     * @param resultListener
     *            结果回调
     */
    public void submitGameRoleData(String zoneId, String zoneName,
            String roleId, String roleName, long roleCTime,
            long roleLevelMTime, String roleLevel, int eventType, final ResultListener resultListener) {
        // Delegates with empty vipLevel and partyName and null customData.
        submitGameRoleData(zoneId, zoneName, roleId, roleName, roleCTime, roleLevelMTime, roleLevel,
                "", "", null, eventType, resultListener);
    }

    /**
     * 提交游戏玩家角色信息
     * @param zoneId
     *            游戏区服id
     * @param zoneName
     *            游戏区服名
     * @param roleId
     *            游戏角色id
     * @param roleName
     *            游戏角色名
     * @param roleCTime
     *            玩家角色创建时间，unix时间戳，精确到秒或毫秒
     * @param roleLevelMTime
     *            玩家角色等级变化时间，unix时间戳，精确到秒或毫秒
     * @param roleLevel
     *            游戏角色等级
     * @param vipLevel
     *            角色Vip等级
     * @param partyName
     *            游戏内公会或帮派名称
     * @param customData
     *            角色自定义数据
     * @param eventType
     *            事件类型，提交数据类型（1-进入游戏，2-创建角色，3-角色等级提升）
     * @param resultListener
     *            结果回调
     */
    public void submitGameRoleData(String zoneId, String zoneName, String roleId,
            String roleName, long roleCTime, long roleLevelMTime, String roleLevel,
            String vipLevel, String partyName, Map<String, Object> customData, int eventType ,
            final ResultListener resultListener){
        if (ReportLogger.isEnabled()) ReportLogger.addLogEntry("submitGameRoleData", zoneId, zoneName, roleId, roleName,
                String.valueOf(roleCTime), String.valueOf(roleLevelMTime), roleLevel, String.valueOf(eventType));
        // Timestamps are accepted in seconds or milliseconds, told apart by digit count. 10 digits
        // are multiplied by 1000 and 13 are kept, e.g. 1234567890 becomes 1234567890000. Any other
        // length, such as 12345 with 5 digits, ends the call with a message to the listener.
        int lenOfRoleCTime = String.valueOf(roleCTime).length();
        if(lenOfRoleCTime != 10 && lenOfRoleCTime != 13){//roleCTime长度必须是10或13位
            Log.e("submitGameRoleData","roleCTime请上报合格的时间格式");
            if(resultListener != null){
                resultListener.onResult("desc:roleCTime请上报合格的时间格式");
            }
            if (ReportLogger.isEnabled()) {
                String desc = "roleCTime请上报合格的时间格式:" + roleCTime;
                Util.showToast(mContext, desc);
                ReportLogger.addErrorLog(desc);
            }
            return;
        }
        if (lenOfRoleCTime == 10) {
            roleCTime *= 1000;
        }
        // roleLevelMTime gets the same length rule and conversion, checked only after roleCTime
        // has passed.
        int lenOfRoleLevelMTime = String.valueOf(roleLevelMTime).length();
        if(lenOfRoleLevelMTime != 10 && lenOfRoleLevelMTime != 13){//roleLevelMTime长度必须是10或13位
            Log.e("submitGameRoleData","roleLevelMTime请上报合格的时间格式");
            if(resultListener != null){
                resultListener.onResult("desc:roleLevelMTime请上报合格的时间格式");
            }
            if (ReportLogger.isEnabled()) {
                String desc = "roleLevelMTime请上报合格的时间格式:" + roleLevelMTime;
                Util.showToast(mContext, desc);
                ReportLogger.addErrorLog(desc);
            }
            return;
        }
        if (lenOfRoleLevelMTime == 10) {
            roleLevelMTime *= 1000;
        }

        // An eventType outside 1 to 3 does not stop submission; it only shows a toast and logs an
        // error when ReportLogger is enabled.
        if (eventType <= 0 || eventType > 3) if (ReportLogger.isEnabled()) {
            String desc = "eventType参数错误:" + eventType ;
            Util.showToast(mContext, desc);
            ReportLogger.addErrorLog(desc);
        }

        final String url = UriHelper.getSubmitGameRoleData(mContext, zoneId, zoneName, roleId,
                roleName, roleCTime + "", roleLevelMTime + "", roleLevel, vipLevel, partyName, customData);
        // A null URL from UriHelper is reported as not logged in, and no request is sent.
        if(url == null){
            if(resultListener != null){
                resultListener.onResult("请登录后再提交游戏数据");
            }
            return;
        }

        GsonRequest<BaseTO> request = new GsonRequest<BaseTO>(
                Request.Method.POST, url,
                new Response.Listener<BaseTO>() {
                    @Override
                    public void onResponse(BaseTO baseto) {
                        // The result is always text: "true" for code 2000, otherwise
                        // "code:<n>;desc:<message>", and "desc:..." for the early and network
                        // failures.
                        if(baseto.getMsgCode() == 2000){
                            if(resultListener != null){
                                resultListener.onResult("true");
                            }
                        } else if (resultListener != null) {
                            resultListener.onResult("code:" + baseto.getMsgCode() + ";desc:" + baseto.getMsgDesc());
                        }

                        // When ReportLogger is enabled, failures are also shown as a toast and
                        // recorded as error logs.
                        if (ReportLogger.isEnabled() && baseto.getMsgCode() != 2000) {
                            String desc = baseto.getMsgDesc();
                            Util.showToast(mContext, desc);
                            ReportLogger.addErrorLog(desc);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure sends only a generic reason, without the Volley error
                        // details.
                        if (resultListener != null) {
                            resultListener.onResult("desc:网络原因");
                        }
                    }
                }, null, BaseTO.class);
        RequestManager.startRequest(mContext, request);
    }

    /**
     * @return current context
     * @deprecated
     */
    @Deprecated
    public static Context getContext(){
        // Returns the application context of the live instance, or null after the singleton has
        // been cleared.
        return mInstance == null ? null : mInstance.mContext;
    }

    /**
     * 游戏Activity的onCreate方法，
     * @param activity current activity
     */
    public void onCreate(Activity activity) {
        // This hook and the onRestart, onStart, onStop and onNewIntent hooks below only write to
        // Logcat and, when enabled, record a ReportLogger lifecycle event.
        Log.d("dorrevik", "onCreate "+activity);
        if (ReportLogger.isEnabled()) ReportLogger.addLifecycleEvent("onCreate");
    }

    /**
     * 游戏Activity的onRestart方法，
     * @param activity current activity
     */
    public void onRestart(Activity activity) {
        Log.d("dorrevik", "onRestart "+activity);
        if (ReportLogger.isEnabled()) ReportLogger.addLifecycleEvent("onRestart");
    }

    /**
     * 游戏Activity的onStart方法，
     * @param activity current activity
     */
    public void onStart(Activity activity) {
        Log.d("dorrevik", "onStart "+activity);
        if (ReportLogger.isEnabled()) ReportLogger.addLifecycleEvent("onStart");
    }

    /**
     * 游戏Activity的onStop方法，
     * @param activity current activity
     */
    public void onStop(Activity activity) {
        Log.d("dorrevik", "onStop "+activity);
        if (ReportLogger.isEnabled()) ReportLogger.addLifecycleEvent("onStop");
    }

    /**
     * 游戏Activity的onNewIntent方法，
     * @param activity current activity
     * @param intent new intent
     */
    public void onNewIntent(Activity activity, Intent intent) {
        Log.d("dorrevik", "onNewIntent "+activity+", intent="+intent);
        if (ReportLogger.isEnabled()) ReportLogger.addLifecycleEvent("onNewIntent");
    }

    /**
     * 游戏Activity的onActivityResult方法，
     * @param activity current activity
     * @param requestCode
     * @param resultCode
     * @param intent result data
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        Log.d("dorrevik", "onActivityResult "+activity+", requestCode="+requestCode+", resultCode="+resultCode+", data="+intent);
        // Unlike the other hooks, this one passes the result on to ActivityResultHelper, and it
        // does so before the lifecycle event is recorded.
        ActivityResultHelper.onActivityResult(requestCode, resultCode, intent);
        if (ReportLogger.isEnabled()) ReportLogger.addLifecycleEvent("onActivityResult");
    }
}
