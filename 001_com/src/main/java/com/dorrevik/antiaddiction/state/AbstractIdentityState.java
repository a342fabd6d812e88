/*
 * Base class for the identity states, holding the logic they share; each state subclass fills in
 * the hooks that differ. The public final entry points first run validateState and then call a
 * subclass hook. checkPay asks the subclass for a quick answer and falls back to a server
 * pre-charge request. If the server refuses, the state is switched to the reported identity, and
 * that state's onPayDisallowed handles the refusal. All shared data, meaning the InitTO and the
 * current state, lives in the BusinessContext passed in, and login results are reported back
 * through it.
 */
package com.dorrevik.antiaddiction.state;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.util.Log;

import com.dorrevik.antiaddiction.AntiAddictionSdk;
import com.dorrevik.antiaddiction.CheckPayCallback;
import com.dorrevik.antiaddiction.data.BaseTO;
import com.dorrevik.antiaddiction.data.BusinessConfigTO;
import com.dorrevik.antiaddiction.data.InitTO;
import com.dorrevik.antiaddiction.data.OnlineTimeResultTO;
import com.dorrevik.antiaddiction.data.PreChargeTO;
import com.dorrevik.antiaddiction.data.RemainForbidOnLineTimeResultTO;
import com.dorrevik.antiaddiction.net.ApiEntity;
import com.dorrevik.antiaddiction.net.ApiHelper;
import com.dorrevik.antiaddiction.net.GsonHttpCallback;
import com.dorrevik.antiaddiction.util.HttpHelper;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * 各个状态的基类，实现了各状态通用的逻辑，
 * 子类实现各状态的特性。
 */
abstract class AbstractIdentityState implements IdentityState {
    /**
     * Shared with the sibling states. This is where InitTO is read and where setState, login
     * callbacks and restriction timers are reached.
     */
    protected BusinessContext businessContext;

    public AbstractIdentityState(BusinessContext businessContext) {
        this.businessContext = businessContext;
    }


    @Override
    public final void checkLogin(Activity activity) {
        validateState();

        doCheckLogin(activity);
    }

    @Override
    public final void checkPay(Activity activity, float money, @NonNull CheckPayCallback callback) {
        // validateState only logs a mismatch, so the call goes on even when InitTO reports a
        // different status.
        validateState();

        // 子类完成的检查
        if (doPreCheckPay(activity, money, callback)) {
            // A true from the subclass answers 200 at once, with no network request.
            callback.callback(200, "success");
            return;
        }

        // 通用检查
        requestCheckPay(activity, money, callback);
    }

    @Override
    public final void checkOnlineTimeResult(Activity activity, OnlineTimeResultTO result) {
        validateState();

        // A verify value of 1 ends here, so doOnlineTimeLimit never runs for this result.
        if (result.getVerify() == 1) {
            return;
        }

        // 在线时间限制
        doOnlineTimeLimit(activity, result);
    }

    @Override
    public final boolean shouldStartOnlineLog() {
        // 登录的时候，判断是否开启游戏行为上报

        final InitTO initTO = businessContext.getInitTO();
        // The checks run in order: no InitTO gives true, no business config gives true, and the
        // report flag equal to 1 gives true. Only otherwise does the subclass decide. For example,
        // with the flag at 0, AdultState still returns true.
        if (initTO == null) {
            return true;
        }

        final BusinessConfigTO businessConfig = initTO.getBusinessConfig();
        if (businessConfig == null) {
            return true;
        }

        if (businessConfig.getEnableUserActionReport() == 1) {
            return true;
        }

        // 判断各个状态下的特有逻辑是否开启游戏行为上报
        return shouldStartOnlineLog(businessConfig);
    }

    /**
     * 实现各个状态的计时方式
     */
    protected abstract boolean shouldStartOnlineLog(@NonNull BusinessConfigTO businessConfig);

    /**
     * 实现各个状态的checkLogin逻辑
     */
    protected abstract void doCheckLogin(Activity activity);

    /**
     * 实现各个状态的checkPay逻辑 <br>
     *
     * @return true表示充值允许，false表示需要继续验证
     */
    protected abstract boolean doPreCheckPay(Activity activity, float money, @NonNull CheckPayCallback callback);

    /**
     * 超时处理逻辑 <br>
     * 成年状态不处理不做任何处理，因为不存在下线问题 <br>
     * 未成年、游客状态根据自己划分逻辑进行超时处理
     */
    protected abstract void doOnlineTimeLimit(Activity activity, OnlineTimeResultTO result);

    /**
     * Compares the status in InitTO with getStatus. It is skipped while InitTO is null, which is
     * before the first login reply or after logout. A mismatch writes an error log and a stack
     * trace but throws nothing.
     */
    protected final void validateState() {
        final InitTO initTO = businessContext.getInitTO();
        if (initTO == null) {
            return;
        }
        if (initTO.getIdentityStatus() != getStatus()) {
            Log.e("AbsIdentityState", "illegal state! identityStatus should be " + getStatus()
                    + ", but actually is " + initTO.getIdentityStatus());
            new Throwable().printStackTrace();
        }
    }

    /**
     * 各个状态共用的充值校验请求
     */
    protected final void requestCheckPay(final Activity activity, final float money, final CheckPayCallback callback) {
        // The anonymous TypeToken subclass keeps the full generic type BaseTO<PreChargeTO> for
        // Gson, which erasure would otherwise lose.
        Type type = new TypeToken<BaseTO<PreChargeTO>>() {
        }.getType();

        // The amount is sent as a string built by concatenation, so 6.0f becomes "6.0".
        ApiEntity preChargeUrl = ApiHelper.getPreChargeUrl(activity, "" + money);
        HttpHelper.getInstance().submit(preChargeUrl.url, ApiHelper.getHeaders(), preChargeUrl.getEncryptParams(),
                new GsonHttpCallback<BaseTO<PreChargeTO>>(type) {
                    @Override
                    public void onSuccess(BaseTO<PreChargeTO> resp) {
                        // A null body, a non-200 code or missing data all answer 199 with no state
                        // change.
                        if (resp == null || resp.getCode() != 200 || resp.getData() == null) {
                            callback.callback(199, "response error");
                            return;
                        }

                        // Any verify other than 1 first replaces the context's state with the
                        // server's status. getCurrentState then returns that new state, so it
                        // handles the refusal, and that state may not be this object.
                        final PreChargeTO result = resp.getData();
                        // 允许，直接返回
                        if (result.getVerify() == 1) {
                            callback.callback(200, "success");
                            return;
                        }

                        // 锁定状态信息，和checkLogin、checkPay一样
                        businessContext.setState(result.getIdentityStatus());
                        // 不允许充值，交由当前状态处理
                        businessContext.getCurrentState().onPayDisallowed(activity, money, result, callback);
                    }

                    @Override
                    public void onFailure(int state, String message) {
                        // Transport failures answer 199 and never reach onPayDisallowed.
                        callback.callback(199, "network error");
                    }
                });
    }

    /**
     * Returns null when InitTO has no online-time result. Otherwise it stamps the object held in
     * InitTO with the current time in milliseconds. BusinessContext.callbackLoginSuccess uses that
     * stamp to tell whether the remaining seconds have already run out.
     */
    protected final RemainForbidOnLineTimeResultTO getRemainForbidOnLineTimeResultTO(InitTO initTO) {
        if (initTO.getOnlineTimeResult() == null) {
            return null;
        }

        RemainForbidOnLineTimeResultTO remain = initTO.getOnlineTimeResult().getRemainForbidOnLineTimeResultTO();
        if (remain != null) {
            remain.setLocalTimestamp(System.currentTimeMillis());
        }
        return remain;
    }

    /**
     * The context stops logging and online restriction before it invokes the login callback.
     */
    protected final void callbackLoginFailure(int code, String msg) {
        businessContext.callbackLoginFailure(code, msg);
    }

    /**
     * 登录成功回调
     */
    protected final void callbackLoginSuccess(RemainForbidOnLineTimeResultTO onlineTimeResultTO) {
        // shouldStartOnlineLog is read from the current InitTO at call time, and forceUpdate is
        // false.
        businessContext.callbackLoginSuccess(shouldStartOnlineLog(), onlineTimeResultTO);
    }

    /**
     * @param forceUpdate 是否强制刷新onlineTime
     */
    protected final void callbackLoginSuccess(RemainForbidOnLineTimeResultTO onlineTimeResultTO, boolean forceUpdate) {
        // A forceUpdate of true makes the context fetch a fresh online-time result even when the
        // local remaining time has not expired.
        businessContext.callbackLoginSuccess(shouldStartOnlineLog(), onlineTimeResultTO, forceUpdate);
    }

    /**
     * Resources come from the SDK's plugin context when one is set, and otherwise from the given
     * context.
     */
    protected final Resources getResourcesCompat(@NonNull Context context) {
        if (AntiAddictionSdk.getPluginContext() != null) {
            return AntiAddictionSdk.getPluginContext().getResources();
        }
        return context.getResources();
    }
}
