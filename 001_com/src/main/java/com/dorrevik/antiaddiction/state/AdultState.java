/*
 * Identity state for status 2, which setState also picks for any unrecognised value, and it
 * imposes no limits. Login reports success at once, and the pre-check always passes, so checkPay
 * never reaches the server. Online-time limits and forbidOnline are ignored, and the online log
 * always starts.
 */
package com.dorrevik.antiaddiction.state;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.dorrevik.antiaddiction.CheckPayCallback;
import com.dorrevik.antiaddiction.data.BusinessConfigTO;
import com.dorrevik.antiaddiction.data.OnlineTimeResultTO;
import com.dorrevik.antiaddiction.data.PreChargeTO;
import com.dorrevik.antiaddiction.data.RemainForbidOnLineTimeResultTO;

class AdultState extends AbstractIdentityState {

    public AdultState(BusinessContext businessContext) {
        super(businessContext);
    }

    @Override
    public void forbidOnline(Activity activity, RemainForbidOnLineTimeResultTO onLineTimeResult) {
    	// 成年状态，不需要做任何操作
    }

    /**
     * Reports success straight away and passes the remaining-time data from InitTO. The context
     * still starts a restriction timer if the server supplied one.
     */
    @Override
    protected void doCheckLogin(Activity activity) {
        // 返回游戏，开启超时逻辑
        callbackLoginSuccess(getRemainForbidOnLineTimeResultTO(businessContext.getInitTO()));
    }

    @Override
    protected void doOnlineTimeLimit(Activity activity, OnlineTimeResultTO onlineTimeResult) {
        // ignore，不需要超时处理
    }

    @Override
    protected boolean doPreCheckPay(Activity activity, float money, @NonNull CheckPayCallback callback) {
        // 成年人，无需限制
        return true;
    }

    /**
     * Reached when another state's server pay check returns status 2 together with a refusal. In
     * that case it answers 301 with the server's tip.
     */
    @Override
    public void onPayDisallowed(Activity activity, float money, @NonNull PreChargeTO result, @NonNull CheckPayCallback callback) {
        // 成年状态，不存在“可以玩但不能充”的状态，因为无限制

        // 此时应该callback tip
        callback.callback(301, result.getTip());
    }

    @Override
    public int getStatus() {
        // Must match the value that setState maps to this class.
        return 2;
    }

    @Override
    protected boolean shouldStartOnlineLog(BusinessConfigTO businessConfigTO) {
        // Ignores the config, so logging always starts for this status.
        return true;
    }
}
