/*
 * Acts as the SDK's central entry point: games call it to initialize, log in, open the account
 * center and payment pages, log out, query the user and report role data, and to forward lifecycle
 * events. A single static instance, created by getInstance on the main thread, holds the
 * application context, a main-looper Handler and the floating bear widget. Credentials live in
 * static fields shared by every caller. Most UI entries store the caller's Callback in SdkState,
 * then post a Runnable that opens InnerSdkActivity or a login fragment. Each posted Runnable
 * rechecks that the static instance still exists, so destroy, exit and clearInstance stop pending
 * work.
 */
package com.dorrevik.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.dorrevik.R;
import com.dorrevik.activity.InnerSdkActivity;
import com.dorrevik.activity.InnerSdkLoadActivity;
import com.dorrevik.android.volley.Response;
import com.dorrevik.android.volley.VolleyError;
import com.dorrevik.check.ActivityChecker;
import com.dorrevik.data.ApiUrls;
import com.dorrevik.data.request.JsonRequest;
import com.dorrevik.data.request.RequestQueueHolder;
import com.dorrevik.data.to.BaseTO;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.fragment.InitFragment;
import com.dorrevik.fragment.LoginFragment;
import com.dorrevik.fragment.LoginFragment2;
import com.dorrevik.fragment.login.MessageHelper;
import com.dorrevik.service.PollingService;
import com.dorrevik.util.CrashHandler;
import com.dorrevik.util.DeviceIdUtil;
import com.dorrevik.util.LogUtil;
import com.dorrevik.util.MusicPlayer;
import com.dorrevik.util.ReportLogger;
import com.dorrevik.util.SdkState;
import com.dorrevik.util.SdkUtils;
import com.dorrevik.util.ServiceScheduler;
import com.dorrevik.util.UsageStats;
import com.dorrevik.widget.BearView;
import com.dorrevik.widget.FloatPopup;
import com.qihoo360.replugin.b_2;

public class Dorrevik2 {

    /**
     * Guards bearShowing and bearView inside showBear and hideBear.
     */
    private static final Object LOCK = new Object();
    /**
     * Singleton reference, and also the liveness flag that isInitialized and postToMain test
     * before any work runs.
     */
    private static Dorrevik2 instance;
    /**
     * Static credentials, written by the constructor. The getters turn null or empty into "".
     */
    private static String appId = null;
    private static String merchantId = null;
    private static String serverSeqNum = null;
    private static String appKey = null;
    /**
     * Built and initialized by the constructor. It is static and clearInstance does not reset it,
     * so it outlives the instance.
     */
    private static InitFragment loginFragment;
    private Context appContext;
    private Handler handler;
    public Activity activity;
    private int pollCount = 5;
    /**
     * The bear is shown only when the user is logged in and both bearEnabled and resumed are true.
     */
    private boolean bearEnabled = true;
    private boolean resumed = true;
    private String userIdLabel = "null";
    /**
     * Starts as the text "null", not a null reference. The constructor overwrites currentUserId
     * and clientId.
     */
    private String currentUserId = "null";
    private String clientId = "null";
    private String sessionTag = "null";
    private BearView bearView;
    /**
     * Lets repeated resume calls skip showing the bear again until hideBear clears it. Read and
     * written only under LOCK.
     */
    private boolean bearShowing = false;
    public boolean sdkEnabled = true;
    public boolean offlineMode = false;
    public String extraInfo = "";

    /**
     * Private, so only getInstance constructs it. Only the application context is kept, so the
     * singleton does not hold on to the activity passed here.
     */
    private Dorrevik2(Activity activity, String merchantId, String appId, String serverSeqNum, String appKey,
            InitCallback listener) {
        appContext = activity.getApplicationContext();
        SdkUtils.initScreenScale(appContext);
        Dorrevik2.merchantId = merchantId;
        Dorrevik2.appId = appId;
        Dorrevik2.serverSeqNum = serverSeqNum;
        Dorrevik2.appKey = appKey;
        SdkState.apiClient = listener;
        currentUserId = SdkUtils.getChannel(appContext);
        clientId = DeviceIdUtil.getDeviceId(appContext);
        // The main-looper handler must exist before getInstance publishes the instance, because
        // postToMain uses it as soon as instance is non-null.
        initHandler();
        CrashHandler.getInstance(appContext);
        // The activity is used here only. InitFragment.init runs during construction, before
        // getInstance returns.
        loginFragment = new InitFragment(activity);
        loginFragment.init();
    }

    /**
     * Rejects a null, empty or non-digit serverSeqNum and off-main-thread calls before touching
     * any state. For example, "12a" throws IllegalArgumentException. The first valid call
     * constructs the instance. Later calls keep the existing instance and its credentials, ignore
     * every argument except listener, and call onInitComplete on it at once.
     */
    @Deprecated
    public static synchronized Dorrevik2 getInstance(Activity activity, String merchantId, String appId,
            String serverSeqNum, String appKey, InitCallback listener) {
        if (TextUtils.isEmpty(serverSeqNum) || !TextUtils.isDigitsOnly(serverSeqNum)) { throw new IllegalArgumentException(
                "serverSeqNum只能为数字"); }
        checkMainThread("Dorrevik getInstance");
        // Stored even when the instance already exists, so the newest caller replaces the previous
        // listener in SdkState.apiClient.
        SdkState.apiClient = listener;
        if (instance == null) {
            instance = new Dorrevik2(activity, merchantId, appId, serverSeqNum, appKey, listener);
        } else if (listener != null) {
            listener.onInitComplete();
        }
        return instance;
    }

 
    /**
     * Launches InnerSdkLoadActivity with the four credentials in a Bundle under the CPINFO extra,
     * and stores listener in SdkState.sdkClient. It does not create the Dorrevik2 instance itself.
     */
    @Deprecated
    public static synchronized void init(final Context context, final String merchantId, final String appId,
            final String serverSeqNum, final String appKey, final InitCallback listener) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                SdkState.sdkClient = listener;
                Bundle cpInfo = new Bundle();
                cpInfo.putString("MERCHANT_ID", merchantId);
                cpInfo.putString("APP_ID", appId);
                cpInfo.putString("SERVER_SEQ_NUM", serverSeqNum);
                cpInfo.putString("APP_KEY", appKey);
                IntentBuilder builder = IntentBuilder.create(ContextResolver.getPluginContext(context),
                        InnerSdkLoadActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is needed because the resolved context may be a
                // non-activity context, such as the application or plugin context.
                builder.getIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("CPINFO", cpInfo);
                builder.start();
            }
        };

        // When b_2.d() is true and b_2.d("downjoyimpl") is false, the whole call is re-posted
        // after 1000 ms, with no cap on retries. In every other case the task runs immediately on
        // the calling thread.
        if (b_2.d()) {
            boolean initedAndInstalled = b_2.d("downjoyimpl");
            if (!initedAndInstalled) {
                // 插件尚未安装时稍后重试
                Log.d("sdkplugin", " plugin not installed ?!! = " + initedAndInstalled + ", inited="
                        + b_2.d());
                // The no-argument Handler binds to the calling thread's Looper, so init must be
                // called from a thread that has one.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        init(context, merchantId, appId, serverSeqNum, appKey, listener);
                    }
                }, 1000);
                return;
            }
        }
        task.run();
    }

    /**
     * Returns null until the first instance has been constructed.
     */
    public static InitFragment getLoginFragment() {
        return loginFragment;
    }

    public static Dorrevik2 peekInstance() {
        return instance;
    }

    /**
     * Only nulls the reference. The handler, bear view and static credentials remain, but
     * isInitialized on any older object now returns false.
     */
    public static void clearInstance() {
        instance = null;
    }

    public static String getAppId() {
        return TextUtils.isEmpty(appId) ? "" : appId;
    }

    public static String getAppKey() {
        return TextUtils.isEmpty(appKey) ? "" : appKey;
    }

    public static String getServerSeqNum() {
        return TextUtils.isEmpty(serverSeqNum) ? "" : serverSeqNum;
    }

    /**
     * Cancels the repeating PollingService, closes the database, resets ApiUrls to HTTPS and
     * non-debug mode, and nulls instance. The bear is hidden and dropped only when its owner is
     * the activity last recorded by resume or openLogin.
     */
    public void destroy() {
        if (ReportLogger.isEnabled()) {
            ReportLogger.addLifecycleEvent("destroy");
        }
        ServiceScheduler.cancelRepeating(appContext, PollingService.class, "action.dorrevik.polling.service");
        LogUtil.logError("com.dorrevik", "unload----");
        DatabaseUtil.closeDatabase();
        ApiUrls.useHttps = true;
        ApiUrls.setDebugMode(false);
        if (bearView != null) {
            if (activity == bearView.getOwnerActivity()) {
                bearView.hide();
                bearView = null;
            }
        }
        instance = null;
    }

    /**
     * Forwards the change only to the bear view, and does nothing if none has been created.
     */
    public void dispatchConfigurationChanged(Configuration newConfig) {
        if (ReportLogger.isEnabled()) {
            ReportLogger.addLifecycleEvent("onConfigurationChanged");
        }
        if (bearView != null) {
            bearView.onConfigurationChanged(newConfig);
        }
    }

    /**
     * The null check runs before the main-thread check, so a null activity throws
     * IllegalArgumentException on any thread. The activity is recorded for later bear and logout
     * use. Otherwise the bear is hidden and every FloatPopup is dismissed.
     */
    public void resume(Activity a) {
        if (a == null) { throw new IllegalArgumentException("activity  should not be null in resume Method"); }
        if (ReportLogger.isEnabled()) {
            ReportLogger.addLifecycleEvent("resume");
        }
        checkMainThread("Dorrevik resume");
        activity = a;
        if (SdkUtils.isLoggedIn(appContext) && bearEnabled && resumed) {
            showBear(a);
        } else {
            hideBear();
            FloatPopup.dismissAll();
        }
    }

    /**
     * bearView.pause runs even when the bear was not showing, because hideBear does not clear the
     * view. Music playback is stopped as well.
     */
    public void pause() {
        if (ReportLogger.isEnabled()) {
            ReportLogger.addLifecycleEvent("pause");
        }
        checkMainThread("Dorrevik pause");
        hideBear();
        if (bearView != null) {
            bearView.pause();
        }
        FloatPopup.dismissAll();
        MusicPlayer.stop();
    }

    /**
     * resumed is set first, so the test reduces to logged in and bearEnabled. showBear uses the
     * activity from the last resume or openLogin, and returns early if ActivityChecker.isUsable
     * rejects it.
     */
    public void onForeground() {
        resumed = true;
        if (SdkUtils.isLoggedIn(appContext) && bearEnabled && resumed) {
            showBear(activity);
        } else {
            hideBear();
        }
    }

    /**
     * Clearing resumed keeps later resume calls from showing the bear until onForeground runs.
     */
    public void onBackground() {
        resumed = false;
        hideBear();
    }

    /**
     * Finishes the last recorded activity, clears the stored user and drops the instance. Unlike
     * destroy, it neither cancels polling nor closes the database.
     */
    public void exit() {
        if (activity != null) {
            activity.finish();
        }
        SdkUtils.clearUser(appContext);
        clearInstance();
    }

    /**
     * The listener and activity are recorded before posting. If the instance is gone, postToMain
     * drops the Runnable silently.
     */
    public void openLogin(final Activity act, final Callback<LoginInfo2> listener) {
        if (SdkUtils.isDoubleClick()) { return; }
        SdkState.listeners = listener;
        activity = act;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (isInitialized()) {
                    LoginFragment2.show(act);
                }
            }
        };
        postToMain(r);
    }

    /**
     * 打开账号中心
     */
    public void openAccountCenter(final Activity activity) {
        if (SdkUtils.isDoubleClick()) { return; }
        // Login is checked against the activity argument, while the user record is read from
        // appContext.
        if (!SdkUtils.isLoggedIn(activity)) {
            SdkUtils.showToast(activity,
                    ContextResolver.getHostContext(activity).getString(R.string.dcn_tip_no_login));
            return;
        }
        UserTO user = SdkUtils.getUser(appContext);
        // The URL is built on the calling thread from the user's mid and token. The posted
        // Runnable only launches the page.
        final String accountUrl = ApiUrls.buildAccountIndexUrl(activity.getApplicationContext(),
                user.getMid(), user.getToken());
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (!isInitialized()) { return; }
                String title = appContext.getString(R.string.dcn_navi_menu_account);
                IntentBuilder builder = IntentBuilder.create(activity, InnerSdkActivity.class);
                // Uses position 5 with a link, title and full-screen theme. The payment entries
                // use 111 and 1.
                builder.getIntent()
                        .putExtra("KEY_POSITION", 5)
                        .putExtra("KEY_LINK", accountUrl)
                        .putExtra("KEY_TITLE", title)
                        .putExtra("KEY_THEME", R.style.dcn_full_screen_activity);
                builder.start();
            }
        });
    }

    private static long lastClickTime;

    /**
     * A separate throttle from SdkUtils.isDoubleClick, with a shared static timestamp and a 500 ms
     * window. Example: calls at t=1000 and t=1300 give timeD 300, so the second returns true and
     * lastClickTime stays 1000; a call at t=1600 gives 600, passes, and stores 1600. A timeD of 0
     * passes, so two calls in the same millisecond both go through.
     */
    private static boolean isRapidClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if (0 < timeD && timeD < 500) { return true; }
        lastClickTime = time;
        return false;

    }

    /**
     * 无回调的登出
     */
    public void logout(Context c) {
        logoutWithListener(c, null);
    }

    /**
     * 带回调的登出
     */
    public void logoutWithListener(final Context c, final LogoutListener2 listener) {
        if (isRapidClick()) { return; }
        if (c == null) { return; }
        UserTO user = SdkUtils.getUser(appContext);
        if (user == null || user.getMid() <= 0) {
            if (SdkState.config != null) {
                SdkState.config.onLogoutSuccess();
            }
            if (listener != null) {
                listener.onLogoutSuccess();
            }
            return;
        }
        Uri uri = ApiUrls.buildLogoutUrl(c, user.getToken());
        // Both response handlers are empty, so the server's answer has no effect.
        JsonRequest<BaseTO> request = new JsonRequest<BaseTO>(JsonRequest.Method.POST, uri.toString(),
                new Response.Listener<BaseTO>() {
                    @Override
                    public void onResponse(BaseTO response) {

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }, null, BaseTO.class);
        // 调用这个做登出操作

        RequestQueueHolder.add(appContext, request);

        // Local cleanup runs right after the request is enqueued, so the logout completes locally
        // whatever the server replies.
        SdkUtils.clearUser(appContext);

        hideBear();
        ServiceScheduler.cancelRepeating(appContext, PollingService.class, "action.dorrevik.polling.service");
        // The current user id is stored as the text "null", and the restart-to-switch-account flag
        // is set to true.
        SdkUtils.saveString("key_sp_current_user_id", "null", appContext);
        SdkUtils.saveBoolean(appContext, "KEY_SP_RESTART_APP_TO_SWITCH_ACCOUNT", true);
        DatabaseUtil.getInstance(appContext).clearUserData();
        // Resets the unread message count to 0 after the user's local data is cleared.
        MessageHelper.updateNewMsgNum(appContext, 0, (String) null, false);
        // SdkState.config, set by setLogoutListener, is notified before the per-call listener.
        // This is the same order as on the early-return path.
        if (SdkState.config != null) {
            SdkState.config.onLogoutSuccess();
        }
        if (listener != null) {
            listener.onLogoutSuccess();
        }
        // The online timer stops last, after every listener has run.
        UsageStats.stopOnlineTimer();
    }

    /**
     * 打开服务端订单的支付界面
     */
    public void openServerPayment(final Activity activity, final String orderCount, Callback<String> listener) {
        // Checks network first, then login, and reports a failure as 2001 with a localized
        // message. With a null listener, failures are silent.
        if (SdkUtils.isDoubleClick()) { return; }
        if (ReportLogger.isEnabled()) {
            ReportLogger.addLogEntry("openServerPaymentDialog", activity.getClass().getName(), orderCount);
        }
        if (!SdkUtils.isNetworkAvailable(appContext)) {
            if (listener != null) {
                listener.callback(2001, appContext.getString(R.string.dcn_no_network));
            }
            return;
        }
        if (!SdkUtils.isLoggedIn(appContext)) {
            if (listener != null) {
                listener.callback(2001, appContext.getString(R.string.dcn_tip_no_login));
            }
            return;
        }
        // Only stored once the checks pass. openPaymentDialog shares SdkState.names, so the latest
        // payment call replaces the earlier listener.
        SdkState.names = listener;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (!isInitialized()) { return; }
                IntentBuilder builder = IntentBuilder.create(activity, InnerSdkActivity.class);
                builder.getIntent()
                        .putExtra("KEY_POSITION", 111)
                        .putExtra("KEY_THEME", R.style.dcn_full_screen_activity)
                        .putExtra("KEY_ORDER_NO", orderCount);
                builder.start();
            }
        };
        postToMain(r);
    }

    /**
     * 打开支付器
     * 
     * @param money
     *            支付金额
     * @param productId
     *            产品Id
     * @param productName
     *            产品名称
     * @param body
     *            支付信息
     * @param cpTransNo
     *            上传cp交易号
     * 
     * @param listener
     *            回调监听
     */
    public String openPaymentDialog(final Activity activity, final float money, final String productId,
            final String productName, final String body, final String cpTransNo, final String cpExt,
            final String zoneId, final String zoneName, final String roleId, final String roleName,
            final String spSign, Callback<String> listener) {
        // Returns null for every rejected call and cpTransNo otherwise. cpTransNo is returned
        // before the page opens, so a non-null result only means the checks passed.
        if (SdkUtils.isDoubleClick()) { return null; }
        if (ReportLogger.isEnabled()) {
            ReportLogger
                    .addLogEntry("openPaymentDialog", activity.getClass().getName(), String.valueOf(money), productId,
                            productName, body, cpTransNo, cpExt, zoneId, zoneName, roleId, roleName, spSign);
        }
        // spSign is checked before network and login, so a missing sign is reported even when
        // offline.
        if (TextUtils.isEmpty(spSign)) {
            if (listener != null) {
                listener.callback(2001, appContext.getString(R.string.dcn_no_sp_sign));
            }
            return null;
        }
        if (!SdkUtils.isNetworkAvailable(appContext)) {
            if (listener != null) {
                listener.callback(2001, appContext.getString(R.string.dcn_no_network));
            }
            return null;
        }
        if (!SdkUtils.isLoggedIn(appContext)) {
            if (listener != null) {
                listener.callback(2001, appContext.getString(R.string.dcn_tip_no_login));
            }
            return null;
        }
        SdkState.names = listener;

        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (!isInitialized()) { return; }
                IntentBuilder builder = IntentBuilder.create(activity, InnerSdkActivity.class);
                Intent p = builder.getIntent();
                // Position 1 with amount, product, order and role extras.
                p.putExtra("KEY_POSITION", 1);
                p.putExtra("KEY_MONEY", money);

                p.putExtra("KEY_PRODUCT_ID", productId);
                p.putExtra("KEY_PRDUCTNAME", productName);
                p.putExtra("KEY_BODY", body);
                p.putExtra("KEY_TRANS_NO", cpTransNo);
                // The full-screen theme is set only for a positive amount. With a money value of 0
                // or less, KEY_THEME is left out of the intent.
                if (money > 0) {
                    p.putExtra("KEY_THEME", R.style.dcn_full_screen_activity);
                }
                p.putExtra("KEY_TRANS_EXT", cpExt);
                p.putExtra("KEY_TRANS_ZONEID", zoneId);
                p.putExtra("KEY_TRANS_ZONENAME", zoneName);
                p.putExtra("KEY_TRANS_ROLEID", roleId);
                p.putExtra("KEY_TRANS_ROLENAME", roleName);
                p.putExtra("KEY_PAY_CP_SIGN", spSign);
                builder.start();
            }
        };
        postToMain(r);
        return cpTransNo;
    }

    /**
     * Shows the SDK dialog on the main thread.
     * 
     * @param act
     * @param listener
     */
    public void openDialog(final Activity act, Callback<String> listener) {
        if (SdkUtils.isDoubleClick()) { return; }
        // Needs both arguments. The listener goes to SdkState.labels rather than
        // SdkState.listeners, and LoginFragment is shown instead of LoginFragment2.
        if (act == null || listener == null) { return; }
        SdkState.labels = listener;
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (isInitialized()) {
                    LoginFragment.show(act);
                }
            }
        };
        postToMain(r);
    }

    /**
     * 查询用户信息
     */
    public void fetchUserInfo(final Context c, final Callback<AccountInfo> callback) {
        if (SdkUtils.isDoubleClick()) { return; }
        if (c == null || callback == null) { return; }

        // Early failures report 2001 with an AccountInfo built from a fixed message only.
        if (!SdkUtils.isNetworkAvailable(c)) {
            callback.callback(2001, new AccountInfo("网络不可用"));
            return;
        }
        UserTO user = SdkUtils.getUser(c);
        if (user == null || TextUtils.isEmpty(user.getToken())) {
            callback.callback(2001, new AccountInfo("没有登录"));
            return;
        }
        Uri uri = ApiUrls.buildUserInfoUrl(c, user.getToken());
        JsonRequest<UserTO> request = new JsonRequest<UserTO>(JsonRequest.Method.POST, uri.toString(),
                new Response.Listener<UserTO>() {
                    @Override
                    public void onResponse(UserTO response) {
                        // Success needs a non-null response with code 2000. umid is preferred, and
                        // the mid as text is the fallback id. Level becomes text, so 12 is sent as
                        // "12".
                        if (response != null && response.getCode() == 2000) {
                            AccountInfo accountInfo;
                            accountInfo = new AccountInfo(response.getUmid() != null ? response.getUmid()
                                    : String.valueOf(response.getMid()), response.getUserName(),
                                    response.getNickName(), response.getAvatarUrl(),
                                    response.getGender(), String.valueOf(response.getLevel()), response.getPhone());
                            callback.callback(2000, accountInfo);
                        } else {
                            // Any other code reports 2001 with the server message, or an empty
                            // message when the response is null.
                            callback.callback(2001, new AccountInfo(response == null ? "" : response
                                    .getMsg()));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A null error gives an empty message, so callback always gets a non-null
                        // AccountInfo.
                        String de = error != null ? error.getMessage() : "";
                        callback.callback(2001, new AccountInfo(de));
                    }
                }, null, UserTO.class);
        // Queued with appContext, while the checks above used the caller's context.
        RequestQueueHolder.add(appContext, request);
    }

    /**
     * Runs the Runnable later from the main looper's queue, never inline, even on the main thread.
     * When the instance is gone the Runnable is dropped rather than queued.
     */
    public void postToMain(Runnable r) {
        if (isInitialized()) {
            handler.post(r);
        }
    }

    /**
     * Checks the static instance, not this object, so a Dorrevik2 still referenced after
     * clearInstance also refuses work.
     */
    private boolean isInitialized() {
        if (instance == null) {
            Log.w("Dorrevik", "Downjoy实例已经被销毁");
            return false;
        }
        return true;
    }

    public void setBearEnabled(boolean enabled) {
        bearEnabled = enabled;
    }

    private void showBear(Activity activity) {
        // Checked before locking. If the activity is rejected, bearShowing stays false and a later
        // call can retry.
        if (!ActivityChecker.isUsable(activity)) { return; }
        synchronized (LOCK) {
            if (!bearShowing) {
                bearShowing = true;
                // A single BearView is reused and rebound to the given activity on every show.
                if (bearView == null) {
                    bearView = new BearView(activity, this);
                }
                bearView.setOwnerActivity(activity);
                bearView.show();
                bearView.setBearNormal(true);
            }
        }
    }

    private void hideBear() {
        synchronized (LOCK) {
            if (bearShowing) {
                // Detaches only when the view is attached, but bearShowing is cleared either way
                // so the next showBear can show it again.
                if (bearView != null && bearView.getParent() != null) {
                    bearView.hide();
                }
                bearShowing = false;
            }
        }
    }

    public int getPollCount() {
        return pollCount;
    }

    public void setPollCount(int count) {
        pollCount = count;
    }

    private void initHandler() {
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Global listener, notified on every logout path before the per-call listener. A later call
     * replaces it.
     */
    public void setLogoutListener(LogoutListener2 listener) {
        SdkState.config = listener;
    }

    /**
     * Compares loopers, so a background thread with its own Looper still fails.
     */
    private static void checkMainThread(String method) {
        if (Looper.myLooper() != Looper.getMainLooper()) { throw new IllegalStateException(method
                + " must be invoked from the main thread."); }
    }

    /**
     * 上传游戏开发商的角色信息.
     * 
     * @param zoneId
     *            区服Id
     * @param zoneName
     *            区服Name
     * @param roleId
     *            角色Id
     * @param roleName
     *            角色Name
     * @param roleCTime
     *            角色创建时间(10位或13位时间戳)，如果长度是10则转化为毫秒
     * @param roleLevelMTime
     *            角色等级变化时间(10位或13位时间戳)，如果长度是10则转化为毫秒
     * @param roleLevel
     *            角色等级
     * @param eventType
     *            上报场合类型，有效值为1到3
     * @param listener
     *            上传结果回调
     */
    public void submitRoleData(String zoneId, String zoneName, String roleId, String roleName, long roleCTime,
            long roleLevelMTime, String roleLevel, int eventType, final ResultCallback listener) {
        if (ReportLogger.isEnabled()) {
            ReportLogger.addLogEntry("submitGameRoleData",
                    zoneId,
                    zoneName,
                    roleId,
                    roleName,
                    String.valueOf(roleCTime),
                    String.valueOf(roleLevelMTime),
                    roleLevel,
                    String.valueOf(eventType));
        }
        // The digit count decides the unit: 10 digits are seconds and get multiplied by 1000,
        // while 13 are milliseconds and pass unchanged. Example: 1600000000 becomes 1600000000000,
        // while 160000000 has 9 digits and is rejected. A minus sign counts, so -123456789 is
        // treated as seconds.
        int digitCount = String.valueOf(roleCTime).length();
        // 检查时间戳长度
        if (digitCount != 10 && digitCount != 13) {
            // Validation errors reach listener prefixed with "desc:". The toast and error log
            // appear only when ReportLogger is enabled.
            final String msg = "roleCTime请上报合格的时间格式";
            Log.e("submitGameRoleData", msg);
            if (listener != null) {
                listener.onResult("desc:" + msg);
            }
            if (ReportLogger.isEnabled()) {
                final String rmsg = msg + ":" + roleCTime;
                SdkUtils.showToast(appContext, rmsg);
                ReportLogger.addErrorLog(rmsg);
            }
            return;
        }
        if (digitCount == 10) {
            roleCTime = roleCTime * 1000;
        }

        // The same 10-or-13 rule is applied to roleLevelMTime, after roleCTime has already been
        // converted.
        digitCount = String.valueOf(roleLevelMTime).length();
        // 检查时间戳长度
        if (digitCount != 10 && digitCount != 13) {
            final String msg = "roleLevelMTime请上报合格的时间格式";
            Log.e("submitGameRoleData", msg);
            if (listener != null) {
                listener.onResult("desc:" + msg);
            }
            if (ReportLogger.isEnabled()) {
                final String rmsg = msg + ":" + roleLevelMTime;
                SdkUtils.showToast(appContext, rmsg);
                ReportLogger.addErrorLog(rmsg);
            }

            return;
        }
        if (digitCount == 10) {
            roleLevelMTime = roleLevelMTime * 1000;
        }
        // An eventType outside 1 to 3 is only reported when logging is on. The request is still
        // sent, and eventType is not part of the URL.
        if (eventType <= 0 || eventType > 3) {
            if (ReportLogger.isEnabled()) {
                final String rmsg = "eventType参数错误" + ":" + eventType;
                SdkUtils.showToast(appContext, rmsg);
                ReportLogger.addErrorLog(rmsg);
            }
        }
        String url = ApiUrls.buildGameReportUrl(appContext, zoneId, zoneName, roleId, roleName, "" + roleCTime, ""
                + roleLevelMTime, roleLevel);
        // A null URL is reported as not logged in, and no request is made.
        if (url == null) {
            if (listener != null) {
                listener.onResult("请登录后再提交游戏数据");
            }
            return;
        }

        JsonRequest<BaseTO> request = new JsonRequest<BaseTO>(JsonRequest.Method.POST, url, new Response.Listener<BaseTO>() {
            @Override
            public void onResponse(BaseTO response) {
                // Code 2000 gives "true", any other code gives "code:N;desc:msg" (for example
                // "code:2001;desc:X"), and a network error gives "desc:" plus a fixed reason.
                if (response.getCode() == 2000) {
                    if (listener != null) {
                        listener.onResult("true");
                    }
                } else {
                    if (listener != null) {
                        listener.onResult("code:" + response.getCode() + ";desc:" + response.getMsg());
                    }
                    if (ReportLogger.isEnabled()) {
                        String msg = response.getMsg();
                        SdkUtils.showToast(appContext, msg);
                        ReportLogger.addErrorLog(msg);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    listener.onResult("desc:" + "网络原因");
                }
            }
        }, null, BaseTO.class);
        RequestQueueHolder.add(appContext, request);
    }

    /**
     * Returns null once the instance has been cleared, even though the old object still holds its
     * context.
     */
    @Deprecated
    public static Context getContext() {
        if (instance == null) { return null; }
        return instance.appContext;
    }

    /**
     * Each of these hooks only logs and, when ReportLogger is on, records a lifecycle event.
     */
    public void onActivityCreate(Activity activity) {
        Log.d("dorrevik", "onCreate " + activity);
        if (ReportLogger.isEnabled()) {
            ReportLogger.addLifecycleEvent("onCreate");
        }
    }

    public void onActivityRestart(Activity activity) {
        Log.d("dorrevik", "onRestart " + activity);
        if (ReportLogger.isEnabled()) {
            ReportLogger.addLifecycleEvent("onRestart");
        }
    }

    public void onActivityStart(Activity activity) {
        Log.d("dorrevik", "onStart " + activity);
        if (ReportLogger.isEnabled()) {
            ReportLogger.addLifecycleEvent("onStart");
        }
    }

    public void onActivityStop(Activity activity) {
        Log.d("dorrevik", "onStop " + activity);
        if (ReportLogger.isEnabled()) {
            ReportLogger.addLifecycleEvent("onStop");
        }
    }

    public void onNewIntent(Activity activity, Intent intent) {
        Log.d("dorrevik", "onNewIntent " + activity + ", intent=" + intent);
        if (ReportLogger.isEnabled()) {
            ReportLogger.addLifecycleEvent("onNewIntent");
        }
    }

    /**
     * The only hook with an effect: it routes the result through ActivityResultRouter to the
     * listener registered for requestCode before recording the event.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d("dorrevik", "onActivityResult " + activity + ", requestCode=" + requestCode + ", resultCode=" + resultCode
                + ", data=" + data);
        ActivityResultRouter.dispatch(requestCode, resultCode, data);
        if (ReportLogger.isEnabled()) {
            ReportLogger.addLifecycleEvent("onActivityResult");
        }
    }
}
