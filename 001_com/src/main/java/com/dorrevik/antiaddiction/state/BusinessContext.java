/*
 * Single coordinator of the identity flow. init builds a new instance, stops any running timers
 * and defaults to the adult state. checkLogin fetches InitTO from the server, switches to the
 * matching identity state and lets that state report through the wrapped login callback. The pay,
 * upload, forbid, commit and report methods need an InitTO first, and logout clears it. Every
 * server reply that carries an identity status goes through setState, which reuses one cached
 * object per status and copies the status into InitTO. Timers, logging and upload intervals are
 * driven through StatUtil, and logoutId links the online-time and logout requests to the last
 * login-action reply.
 */
package com.dorrevik.antiaddiction.state;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.util.Log;

import com.dorrevik.antiaddiction.CheckLoginCallback;
import com.dorrevik.antiaddiction.CheckPayCallback;
import com.dorrevik.antiaddiction.CommitCallback;
import com.dorrevik.antiaddiction.RealNameInfo;
import com.dorrevik.antiaddiction.data.BaseTO;
import com.dorrevik.antiaddiction.data.BusinessConfigTO;
import com.dorrevik.antiaddiction.data.InitTO;
import com.dorrevik.antiaddiction.data.OnlineTimeResultTO;
import com.dorrevik.antiaddiction.data.PostChargeTO;
import com.dorrevik.antiaddiction.data.RemainForbidOnLineTimeResultTO;
import com.dorrevik.antiaddiction.net.ApiEntity;
import com.dorrevik.antiaddiction.net.ApiHelper;
import com.dorrevik.antiaddiction.net.GsonHttpCallback;
import com.dorrevik.antiaddiction.util.HttpHelper;
import com.dorrevik.antiaddiction.util.LogUtil;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

public class BusinessContext {
    private static final String TAG = "businessCtx";
    /**
     * Used for every URL and StatUtil call except where a method takes its own activity to build
     * the request.
     */
    private Activity activity;

    /**
     * Replaced on every init and set to null by logout, so getInstance can return null.
     */
    private static volatile BusinessContext sInstance;

    /**
     * Replaced only by setState and read by every delegated call.
     */
    private volatile IdentityState currentState;

    /**
     * Null until a checkLogin or cpCommitRealName reply arrives, and null again after logout.
     * notInit tests exactly this field.
     */
    private volatile InitTO initTO;

    /**
     * Holds the wrapper, so a login action may be reported after the caller's callback returns.
     */
    private CheckLoginCallback checkLoginCallback;

    /**
     * Package-private so that UserLoginActionCallback can write it. It stays null until the first
     * successful login-action reply and is passed as it is to the online-time and logout URLs.
     */
    volatile String logoutId;

    /**
     * Created lazily, one per status, so switching back to a status reuses the same object.
     */
    private IdentityState UNDERAGE_STATE;
    private IdentityState ADULT_STATE;
    private IdentityState TOURIST_STATE;

    /**
     * 创建BusinessContext
     */
    private BusinessContext(Activity activity, CheckLoginCallback checkLoginCallback) {
        this.activity = activity;
        this.checkLoginCallback = new CheckLoginCallbackWrapperForUserActionReport(checkLoginCallback);

        // Stops timers left by an earlier context before this one starts. The following
        // setState(2) only changes currentState, because InitTO is still null.
        StatUtil.stopOnlineLog();
        StatUtil.stopOnlineRestrict();

        // 默认设置为成年状态
        setState(2);
    }

    /**
     * Replaces the instance without logging out the previous one.
     */
    public static BusinessContext init(Activity activity, CheckLoginCallback checkLoginCallback) {
        sInstance = new BusinessContext(activity, checkLoginCallback);
        return sInstance;
    }

    static BusinessContext getInstance() {
        return sInstance;
    }

    public IdentityState getCurrentState() {
        return currentState;
    }

    public InitTO getInitTO() {
        return initTO;
    }

    /**
     * Answers the login callback with 200 first, then optionally starts the log. It then decides
     * whether the remaining online time must be fetched again; if not, the local value drives the
     * restriction timer.
     */
    public void callbackLoginSuccess(boolean shouldStartOnlineLog, final RemainForbidOnLineTimeResultTO remainForbidOnLineTimeResult,
                                     boolean forceUpdate) {
        checkLoginCallback.callback(200, "success");

        if (shouldStartOnlineLog) {
            // 开始行为日志收集
            StatUtil.startOnlineLog(activity);
        }

        boolean shouldUpdate = forceUpdate;
        {
            boolean expired = false;
            if (remainForbidOnLineTimeResult != null) {
                // Expiry example: stamped at 1,000,000 ms with 60 s left, and now 1,061,000 ms,
                // gives 61,000 ≥ 60,000, so the time is expired and is fetched again. A stamp of 0
                // never expires, and the absolute difference also treats a backward clock jump as
                // elapsed time.
                final long localTimestamp = remainForbidOnLineTimeResult.getLocalTimestamp();
                final long netCanOnlineTime = remainForbidOnLineTimeResult.getSeconds();
                // 本地时间戳为毫秒，剩余时间为秒
                if (localTimestamp > 0 && Math.abs(System.currentTimeMillis() - localTimestamp) >= netCanOnlineTime * 1000L) {
                    expired = true;
                }
            }
            if (expired) {
                shouldUpdate = true;
            }
        }

        if (!shouldUpdate) {
            // 不更新
            tryStartRestrictOnline(remainForbidOnLineTimeResult);
            return;
        }

        Log.e(TAG, "refetch forbidOnlineTime...");
        Type type = new TypeToken<BaseTO<OnlineTimeResultTO>>() {
        }.getType();

        // Sends zero as the online time through the upload endpoint, so the reply gives a fresh
        // status and remaining time.
        ApiEntity submitOnlineTimeUrl = ApiHelper.getSubmitOnlineTimeUrl(activity, "0", logoutId);
        HttpHelper.getInstance().submit(submitOnlineTimeUrl.url, ApiHelper.getHeaders(), submitOnlineTimeUrl.getEncryptParams(),
                new GsonHttpCallback<BaseTO<OnlineTimeResultTO>>(type) {
                    @Override
                    public void onSuccess(BaseTO<OnlineTimeResultTO> resultTO) {
                        // 响应异常，依靠本地数据
                        if (resultTO == null || resultTO.getCode() != 200 || resultTO.getData() == null) {
                            // Bad replies and network failures both fall back to the remaining
                            // time held locally.
                            tryStartRestrictOnline(remainForbidOnLineTimeResult);
                            return;
                        }

                        // 网络提交成功
                        final OnlineTimeResultTO result = resultTO.getData();
                        // 更新状态和剩余在线时间
                        setState(result.getIdentityStatus());
                        // setState has already run, so checkOnlineTimeResult goes to the state
                        // matching the reply, and validateState finds InitTO's status equal to it.
                        tryStartRestrictOnline(result.getRemainForbidOnLineTimeResultTO());
                        // 超时逻辑
                        currentState.checkOnlineTimeResult(activity, result);
                    }

                    @Override
                    public void onFailure(int state, String message) {
                        LogUtil.d(TAG, "commit onlineTime failed." + state + "," + message);

                        // 上报失败，改为读取本地数据
                        tryStartRestrictOnline(remainForbidOnLineTimeResult);
                    }
                });
    }

    /**
     * Same as the three-argument form with forceUpdate false.
     */
    public void callbackLoginSuccess(boolean shouldStartOnlineLog, final RemainForbidOnLineTimeResultTO remainForbidOnLineTimeResult) {
        callbackLoginSuccess(shouldStartOnlineLog, remainForbidOnLineTimeResult, false);
    }

    /**
     * Stops both timers before the callback. The wrapper may still report a login action for codes
     * 199 and 198 when InitTO exists.
     */
    public void callbackLoginFailure(int stateCode, String stateTo) {
        // 关闭游戏行为日志收集
        StatUtil.stopOnlineLog();
        // 关闭在线时间限制
        StatUtil.stopOnlineRestrict();

        // 登录失败
        checkLoginCallback.callback(stateCode, stateTo);
    }

    /**
     * Null stops any restriction already running rather than leaving an old countdown in place.
     */
    public void tryStartRestrictOnline(final RemainForbidOnLineTimeResultTO remainForbidOnLineTimeResult) {
        if (remainForbidOnLineTimeResult == null) {
            // 拿不到在线时间，不限制
            StatUtil.stopOnlineRestrict();
            return;
        }

        StatUtil.startOnlineRestrict(activity, remainForbidOnLineTimeResult);
    }

    /**
     * CP调用的实名信息检查接口
     */
    public void checkLogin(RealNameInfo info) {
        // Needs no InitTO, because this call is what creates it. A null body, an error code or
        // missing data answer 199 through callbackLoginFailure.
        Type type = new TypeToken<BaseTO<InitTO>>() {
        }.getType();

        ApiEntity initApi = ApiHelper.getInitApi(activity, info);
        HttpHelper.getInstance().submit(initApi.url, ApiHelper.getHeaders(), initApi.getEncryptParams(),
                new GsonHttpCallback<BaseTO<InitTO>>(type) {
                    @Override
                    public void onSuccess(BaseTO<InitTO> resp) {
                        if (resp == null) {
                            callbackLoginFailure(199, "empty response");
                            return;
                        }

                        if (resp.getCode() != 200 || resp.getData() == null) {
                            callbackLoginFailure(199, "response error");
                            return;
                        }

                        // Stored before setState, so setState also writes the status into this
                        // object.
                        initTO = resp.getData();

                        // 锁定状态信息
                        setState(initTO.getIdentityStatus());

                        // Dispatches to the state that matches the server's identity status, not
                        // to the previous one.
                        currentState.checkLogin(activity);
                    }

                    @Override
                    public void onFailure(int state, String message) {
                        callbackLoginFailure(199, "network error");
                    }
                });
    }

    /**
     * CP在充值前调用的接口，检查是否允许充值操作
     *
     * @param money              充值金额
     * @param checkPayCallback   充值允许回调，如果允许，调用充值流程
     */
    public void checkPay(Activity activity, float money, @NonNull CheckPayCallback checkPayCallback) {
        // Before login or after logout, this answers 199 without reaching any state.
        if (notInit("checkPay")) {
            checkPayCallback.callback(199, "sdk未初始化、已注销或数据异常");
            return;
        }

        currentState.checkPay(activity, money, checkPayCallback);
    }

    /**
     * 上报在线时长数据接口
     */
    public void uploadOnlineData(int onlineTime) {
        // Returns silently with no InitTO. Only a fully successful reply resets the stored online
        // time to 0. Bad replies do nothing, and network failures are only logged.
        if (notInit("uploadOnlineData")) {
            return;
        }

        Type type = new TypeToken<BaseTO<OnlineTimeResultTO>>() {
        }.getType();

        ApiEntity submitOnlineTimeUrl = ApiHelper.getSubmitOnlineTimeUrl(activity, onlineTime + "", logoutId);
        HttpHelper.getInstance().submit(submitOnlineTimeUrl.url, ApiHelper.getHeaders(), submitOnlineTimeUrl.getEncryptParams(),
                new GsonHttpCallback<BaseTO<OnlineTimeResultTO>>(type) {
                    @Override
                    public void onSuccess(BaseTO<OnlineTimeResultTO> resultTO) {
                        if (resultTO == null || resultTO.getCode() != 200 || resultTO.getData() == null) {
                            return;
                        }

                        // 网络提交成功，重置在线时长
                        StatUtil.saveOnlineTime(activity, 0);

                        final OnlineTimeResultTO result = resultTO.getData();
                        // 开启在线限制
                        tryStartRestrictOnline(result.getRemainForbidOnLineTimeResultTO());

                        // Switches state before checkOnlineTimeResult for the same status-matching
                        // reason as in callbackLoginSuccess.
                        setState(result.getIdentityStatus());
                        currentState.checkOnlineTimeResult(activity, result);

                        // 更新下次上报的时间
                        StatUtil.setUploadInterval(result.getOnLineTimeReportInterval());

                        // 需要重新登录时上报登录行为
                        if (result.getNeedReLogin() == 1) {
                            // Reporting the login action again replaces logoutId with the one in
                            // the new reply.
                            reportUserLoginAction();
                        }
                    }

                    @Override
                    public void onFailure(int state, String message) {
                        LogUtil.d(TAG, "commit onlineTime failed." + state + "," + message);
                    }
                });
    }

    /**
     * 禁止继续在线，交由当前状态处理
     */
    public void forbidOnline(RemainForbidOnLineTimeResultTO remainForbidOnLineTimeResult) {
    	// Ignored unless InitTO exists and carries an online-time result.
    	if (notInit("forbidOnline")) {
			return;
		}
    	if (null == initTO.getOnlineTimeResult()) {
            LogUtil.d("statUtil", "forbidOnline onlineTimeResult == null");
            return;
        }
    	
    	currentState.forbidOnline(activity, remainForbidOnLineTimeResult);
    }

    /**
     * 0 selects the tourist state, 1 the underage state, and 2 or any other value the adult state.
     * Each instance is created only on first use.
     */
    public void setState(int epValue) {
        switch (epValue) {
            case 0:
                if (TOURIST_STATE == null) {
                    TOURIST_STATE = new TouristState(this);
                }
                currentState = TOURIST_STATE;
                break;
            case 1:
                if (UNDERAGE_STATE == null) {
                    UNDERAGE_STATE = new UnderageState(this);
                }
                currentState = UNDERAGE_STATE;
                break;
            case 2:
            default:
                if (ADULT_STATE == null) {
                    ADULT_STATE = new AdultState(this);
                }
                currentState = ADULT_STATE;
                break;
        }

        // Copies the raw value into InitTO when it exists, which keeps validateState's comparison
        // in step with currentState.
        if (initTO != null) {
            initTO.setIdentityStatus(epValue);
        }
    }

    /**
     * CP实名信息提交接口
     */
    public void cpCommitRealName(Activity activity, RealNameInfo info, final CommitCallback callback) {
        // Requires an earlier login. Bad replies and failures go only to the commit callback, and
        // the login callback is not called.
        if (notInit("cpCommitRealName")) {
            callback.callback(199, "sdk未初始化、已注销或数据异常");
            return;
        }

        Type type = new TypeToken<BaseTO<InitTO>>() {
        }.getType();

        ApiEntity initApi = ApiHelper.getInitApi(activity, info);
        HttpHelper.getInstance().submit(initApi.url, ApiHelper.getHeaders(), initApi.getEncryptParams(),
                new GsonHttpCallback<BaseTO<InitTO>>(type) {
                    @Override
                    public void onSuccess(BaseTO<InitTO> resp) {
                        if (resp == null) {
                            callback.callback(199, "empty response");
                            return;
                        }
                        if (resp.getCode() != 200 || resp.getData() == null) {
                            callback.callback(199, "response error");
                            return;
                        }

                        initTO = resp.getData();
                        // The commit callback gets 200 before updateInitTO runs. The rerun login
                        // check then reports through the login callback as well.
                        callback.callback(200, "");

                        updateInitTO(initTO);
                    }

                    @Override
                    public void onFailure(int state, String message) {
                        callback.callback(199, "network error " + message);
                    }
                });
    }

    /**
     * Timers are stopped even when not logged in. The logout request goes out with the current
     * logoutId, and its reply is ignored. InitTO and the singleton are cleared right after
     * submitting, without waiting, so later calls on this object fail notInit.
     */
    public void logout() {
        // 关闭游戏行为日志收集
        StatUtil.stopOnlineLog();
        // 关闭在线时间限制
        StatUtil.stopOnlineRestrict();

        if (notInit("logout")) {
            return;
        }

        // 通知服务端注销
        Type type = new TypeToken<BaseTO>() {
        }.getType();

        ApiEntity logoutUrl = ApiHelper.getLogoutUrl(activity, logoutId);
        HttpHelper.getInstance().submit(logoutUrl.url, ApiHelper.getHeaders(), logoutUrl.getEncryptParams(),
                new GsonHttpCallback<BaseTO>(type) {
                    @Override
                    public void onSuccess(BaseTO o) {

                    }

                    @Override
                    public void onFailure(int state, String message) {

                    }
                });

        // 重置
        initTO = null;
        sInstance = null;
    }

    /**
     * A non-200 code answers 401 with the server's message, and the reply's data is never read.
     */
    public void reportPay(Activity activity, final float money, @NonNull final CommitCallback commitCallback) {
        if (notInit("reportPay")) {
            commitCallback.callback(199, "sdk未初始化、已注销或数据异常");
            return;
        }

        Type type = new TypeToken<BaseTO<PostChargeTO>>() {
        }.getType();

        ApiEntity reportChargeUrl = ApiHelper.getReportChargeUrl(activity, "" + money);
        HttpHelper.getInstance().submit(reportChargeUrl.url, ApiHelper.getHeaders(), reportChargeUrl.getEncryptParams(),
                new GsonHttpCallback<BaseTO<PostChargeTO>>(type) {
                    @Override
                    public void onSuccess(BaseTO<PostChargeTO> resp) {
                        if (resp == null) {
                            commitCallback.callback(199, "empty response");
                            return;
                        }

                        if (resp.getCode() != 200) {
                            commitCallback.callback(401, resp.getMsg());
                            return;
                        }

                        commitCallback.callback(200, "success");
                    }

                    @Override
                    public void onFailure(int state, String message) {
                        commitCallback.callback(199, "network error");
                    }
                });
    }

    /**
     * Runs the state switch, restriction, logging and login check on the new data. The restriction
     * is restarted only when an online-time result is present; otherwise whatever is running is
     * kept. Logging starts or stops according to the new state, and checkLogin goes last so its
     * result reaches the login callback.
     */
    private void updateInitTO(InitTO initTO) {
        this.initTO = initTO;

        setState(initTO.getIdentityStatus());
        if (initTO.getOnlineTimeResult() != null) {
            tryStartRestrictOnline(initTO.getOnlineTimeResult().getRemainForbidOnLineTimeResultTO());
        }

        if (currentState.shouldStartOnlineLog()) {
            Log.d(TAG, "cpCommitRealName " + currentState.getStatus() + " 开始计时");
            // 开始行为日志收集
            StatUtil.startOnlineLog(activity);
        } else {
            Log.d(TAG, "cpCommitRealName " + currentState.getStatus() + ", 停止计时");
            // 停止行为日志收集
            StatUtil.stopOnlineLog();
        }

        currentState.checkLogin(activity);
    }

    /**
     * 检查是否未调用{@link #init(Activity, CheckLoginCallback)}或者已经调用{@link #logout()}或者initTO数据异常
     *
     * @return true 表示sdk未初始化、已注销或数据异常，否则false
     */
    private boolean notInit(String method) {
        // InitTO is the only signal of a live session here, so a missing InitTO means not
        // initialised, logged out or bad data.
        if (initTO == null) {
            Log.e(TAG, method + ": sdk未初始化、已注销或数据异常");
            return true;
        }
        return false;
    }

    /**
     * Uses the named type token and callback classes, and the callback writes logoutId back into
     * this context.
     */
    private void reportUserLoginAction() {
        // The reply's logoutId is kept for the online-time and logout requests.
        ApiEntity loginActionUrl = ApiHelper.getUserLoginActionUrl(activity);
        HttpHelper.getInstance().submit(loginActionUrl.url, ApiHelper.getHeaders(), loginActionUrl.getEncryptParams(),
                new UserLoginActionCallback(this, new UserLoginActionType(this).getType()));
    }

    /**
     * 登录回调wrapper
     */
    private class CheckLoginCallbackWrapperForUserActionReport implements CheckLoginCallback {
        private CheckLoginCallback orig;

        public CheckLoginCallbackWrapperForUserActionReport(CheckLoginCallback orig) {
            this.orig = orig;
        }

        /**
         * Forwards to the caller first. Then, for 200, 199 or 198 with InitTO present, it sets the
         * upload interval and reports the login action when the config flag is 1. A 199 from a
         * failed first request finds InitTO null and stops there.
         */
        @Override
        public void callback(int state, String msg) {
            orig.callback(state, msg);

            if (state == 200 || state == 199 || state == 198) {
                if (initTO == null) {
                    return;
                }

                StatUtil.setUploadInterval(initTO.getOnLineTimeReportInterval());

                final BusinessConfigTO businessConfig = initTO.getBusinessConfig();
                if (businessConfig == null) {
                    return;
                }

                if (businessConfig.getEnableUserActionReport() == 1) {
                    reportUserLoginAction();
                }
            }
        }
    }

}
