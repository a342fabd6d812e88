/*
 * Contract for the per-status objects that BusinessContext keeps as its current state and forwards
 * calls to. getStatus must equal the value setState maps to the implementation, because
 * validateState checks it against InitTO.
 */
package com.dorrevik.antiaddiction.state;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.dorrevik.antiaddiction.CheckPayCallback;
import com.dorrevik.antiaddiction.data.OnlineTimeResultTO;
import com.dorrevik.antiaddiction.data.PreChargeTO;
import com.dorrevik.antiaddiction.data.RemainForbidOnLineTimeResultTO;

/**
 * 玩家身份状态，需要符合状态模式的特征
 */
interface IdentityState {

    /**
     * @return 当前实现的状态，和 {@link InitTO#getIdentityStatus()} 返回值保持一致
     */
    int getStatus();

    /**
     * @see BusinessContext#checkLogin(RealNameInfo)
     */
    void checkLogin(Activity activity);

    /**
     * @see BusinessContext#checkPay(android.app.Activity, float, CheckPayCallback)
     */
    void checkPay(Activity activity, float money, @NonNull CheckPayCallback checkPayCallback);

    /**
     * Called from BusinessContext.forbidOnline only when InitTO has an online-time result.
     */
    void forbidOnline(Activity activity, RemainForbidOnLineTimeResultTO remainForbidOnLineTimeResult);

    /**
     * Called after an online-time reply, once setState has switched to the status in that reply.
     */
    void checkOnlineTimeResult(Activity activity, OnlineTimeResultTO onlineTimeResult);

    /**
     * @see StatUtil#startOnlineLog(android.app.Activity)
     */
    boolean shouldStartOnlineLog();

    /**
     * 禁止充值时的处理
     */
    void onPayDisallowed(Activity activity, float money, @NonNull PreChargeTO result, @NonNull CheckPayCallback checkPayCallback);
}
