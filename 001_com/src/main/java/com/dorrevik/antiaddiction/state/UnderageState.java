/*
 * Decides what an underage player sees at login, when the play-time limit is reached during play,
 * and when a charge is refused. Every path ends in one of the base class's login, failure or pay
 * callbacks. At login the online-time result from InitTO is read first: if it is absent, login
 * succeeds at once. If the time is used up, a limit tip ends the session. Otherwise the remaining
 * minutes may be shown before login succeeds. The tip text always goes through underageTip, so an
 * empty server tip falls back to a global or built-in text.
 */
package com.dorrevik.antiaddiction.state;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import com.dorrevik.antiaddiction.CheckPayCallback;
import com.dorrevik.antiaddiction.data.BusinessConfigTO;
import com.dorrevik.antiaddiction.data.InitTO;
import com.dorrevik.antiaddiction.data.OnlineTimeResultTO;
import com.dorrevik.antiaddiction.data.PreChargeTO;
import com.dorrevik.antiaddiction.data.RemainForbidOnLineTimeResultTO;
import com.dorrevik.antiaddiction.ui.AbstractTipsFragment;
import com.dorrevik.antiaddiction.ui.CommonTipsFragment;
import com.dorrevik.antiaddiction.util.Resource;

/**
 * 未成年: status 1. Play is limited by the server's allowed time: at login without time left, or
 * when the time runs out during play, a tip is shown and the session ends (201 at login, 203 during
 * play). Charges the server refuses end with 301.
 */
class UnderageState extends AbstractIdentityState {

    /**
     * The last fallback in underageTip, used when neither the server tip nor the global config has
     * any text.
     */
    private static final String UNDERAGE_DEFAULT_TXT = "根据国家相关法规规定，未成年人仅可在规定时间内进行游戏，且充值金额受到限制。";

    public UnderageState(BusinessContext businessContext) {
        super(businessContext);
    }

    @Override
    public int getStatus() {
        return 1;
    }

    @Override
    protected void doCheckLogin(Activity activity) {
        // getInitTO() is used here without a null check; underageTip does check it.
        final InitTO initTO = businessContext.getInitTO();
        final OnlineTimeResultTO onlineTimeResultTO = initTO.getOnlineTimeResult();
        // With no online-time result, login succeeds straight away, and the base class's
        // no-argument shouldStartOnlineLog() decides logging.
        if (onlineTimeResultTO == null) {
            businessContext.callbackLoginSuccess(shouldStartOnlineLog(), null);
            return;
        }
        if (onlineTimeResultTO.getVerify() != 1) {
            // No time left: the player is told why and cannot enter.
            showLimitTip(activity, onlineTimeResultTO.getTip(), true);
            return;
        }
        // Computed before the branch so that the path with a dialog and the path without one pass
        // the same value on.
        final RemainForbidOnLineTimeResultTO remain = getRemainForbidOnLineTimeResultTO(initTO);
        final BusinessConfigTO businessConfig = initTO.getBusinessConfig();
        // The remaining time is shown only when the config exists and its flag is exactly 1; a
        // null config skips the dialog.
        if (businessConfig != null && businessConfig.getEnableUnderageOnlineTip() == 1) {
            showRemainingTime(activity, initTO, remain);
        } else {
            callbackLoginSuccess(remain);
        }
    }

    /**
     * Example: with 45 minutes left the remark is "剩余游戏时长：45分钟". The 7-character label (0..7) gets
     * the content colour and "45分钟" (7..11) gets orange.
     */
    private void showRemainingTime(Activity activity, InitTO initTO, final RemainForbidOnLineTimeResultTO remain) {
        SpannableStringBuilder remark = new SpannableStringBuilder();
        String tip = "剩余游戏时长：";
        remark.append(tip);
        remark.append(initTO.getOnlineTimeResult().getRemainOnLineTimeMinutes() + "分钟");
        remark.setSpan(new ForegroundColorSpan(getResourcesCompat(activity).getColor(Resource.color.daa_tips_content)),
                0, tip.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        remark.setSpan(new ForegroundColorSpan(getResourcesCompat(activity).getColor(Resource.color.daa_orange)),
                tip.length(), remark.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The empty negative text hides that button. This overload uses TYPE_LOGIN, so Back also
        // closes the dialog, and because onComplete ignores the code, Back still leads to login
        // success.
        CommonTipsFragment.show(activity, "提示", underageTip(initTO.getOnlineTimeResult().getTip()), "", "继续游戏", remark,
                new AbstractTipsFragment.OnCompleteListener() {
                    @Override
                    public void onComplete(int resultCode) {
                        callbackLoginSuccess(remain, true);
                    }
                });
    }

    /**
     * @param isLogin at login the failure is 201, during play 203
     */
    private void showLimitTip(Activity activity, String tip, final boolean isLogin) {
        final String msg = underageTip(tip);
        // TYPE_IN_GAME cannot be cancelled. At login Back can close the dialog, but onComplete
        // ignores the code, so the result is the same failure either way.
        CommonTipsFragment.show(activity, "提示", msg, "", "退出游戏", "", isLogin ? CommonTipsFragment.TYPE_LOGIN : CommonTipsFragment.TYPE_IN_GAME,
                new AbstractTipsFragment.OnCompleteListener() {
                    @Override
                    public void onComplete(int resultCode) {
                        callbackLoginFailure(isLogin ? 201 : 203, msg);
                    }
                });
    }

    /** The server tip, else the global underage tip, else the default text. */
    private String underageTip(String tip) {
        // Fallback order: the server tip, then the global underage tip, then UNDERAGE_DEFAULT_TXT.
        // A null or "" at any step moves on to the next.
        if (!TextUtils.isEmpty(tip)) {
            return tip;
        }
        InitTO initTO = businessContext.getInitTO();
        // Each step is null-checked because this also runs from the in-play and pay paths.
        if (initTO != null && initTO.getGlobalRuleConfigTO() != null
                && !TextUtils.isEmpty(initTO.getGlobalRuleConfigTO().getUnderageLimitTip())) {
            return initTO.getGlobalRuleConfigTO().getUnderageLimitTip();
        }
        return UNDERAGE_DEFAULT_TXT;
    }

    @Override
    protected void doOnlineTimeLimit(Activity activity, OnlineTimeResultTO result) {
        Log.d("aaSdk", "上报时长，未成年受限，停止计时");
        // The log stops before the tip is shown, so it stops even when showIn skips the dialog
        // because the activity is null or finishing.
        StatUtil.stopOnlineLog();
        showLimitTip(activity, result.getTip(), false);
    }

    @Override
    public void forbidOnline(Activity activity, RemainForbidOnLineTimeResultTO remainForbidOnLineTimeResult) {
        Log.d("aaSdk", "forbidOnline 未成年受限，停止计时");
        StatUtil.stopOnlineLog();
        // A null result gives a null tip, which underageTip replaces with a fallback text.
        showLimitTip(activity, remainForbidOnLineTimeResult != null ? remainForbidOnLineTimeResult.getTip() : null, false);
    }

    @Override
    protected boolean doPreCheckPay(Activity activity, float money, @NonNull CheckPayCallback callback) {
        // With the global underage charge check off, charges need no pre-check.
        return businessContext.getInitTO().getBusinessConfig().getEnableGlobalUnderageCharge() == 0;
    }

    @Override
    public void onPayDisallowed(Activity activity, float money, @NonNull final PreChargeTO result, @NonNull final CheckPayCallback callback) {
        // The 5-argument show uses TYPE_LOGIN, so OK and Back both lead to 301 with the same
        // message.
        final String msg = underageTip(result.getTip());
        CommonTipsFragment.show(activity, "提示", msg, "", "确定", new AbstractTipsFragment.OnCompleteListener() {
            @Override
            public void onComplete(int resultCode) {
                callback.callback(301, msg);
            }
        });
    }

    @Override
    protected boolean shouldStartOnlineLog(@NonNull BusinessConfigTO businessConfig) {
        // Online logging runs only when the flag is exactly 1; 0 or any other value turns it off.
        return businessConfig.getEnableGlobalUnderageOnline() == 1;
    }
}
