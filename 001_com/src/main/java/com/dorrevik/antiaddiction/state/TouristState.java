/*
 * Handles login, online-limit and payment checks for the tourist identity, status 0. Every
 * decision reads the BusinessConfigTO inside businessContext's InitTO: realNameStatus,
 * touristLimitHandle (1 opens the real-name form, 2 blocks, 3 blocks and offers a go-to-real-name
 * button) and the tourist charge and online flags. Login outcomes use 201/203 when blocked at
 * login or in play, and 202/204 when the user chose to go to real-name. Payment outcomes go to
 * CheckPayCallback as 200/301/302. A returned real-name result switches businessContext to the
 * returned identity status.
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
import com.dorrevik.antiaddiction.data.SubmitRealNameTO;
import com.dorrevik.antiaddiction.ui.AbstractTipsFragment;
import com.dorrevik.antiaddiction.ui.CommonTipsFragment;
import com.dorrevik.antiaddiction.ui.RealNameFragment;
import com.dorrevik.antiaddiction.util.Resource;

/**
 * 游客
 */
class TouristState extends AbstractIdentityState {

    // 游客受限时的默认提示文案
    private static final String TOURIST_REALNAME_DEFAULT_TXT = "demo亲爱的玩家，根据国家相关法规规定，游客帐号游戏体验时长15天内累计不能超过1小时，并且不可在游戏内进行充值。请完成实名登记，拥有完整游戏体验。";

    public TouristState(BusinessContext context) {
        super(context);
    }

    /**
     * Stops minute logging first. Any realNameStatus above 0 runs the limit flow as an in-play
     * event (isLogin false, so codes 203/204); otherwise it fails with 203 and the server's tip.
     */
    @Override
    protected void doOnlineTimeLimit(Activity activity, OnlineTimeResultTO onlineTimeResultTO) {
        // 在线时长被限制
        Log.d("aaSdk", "上报时长，游客受限，停止计时");
        StatUtil.stopOnlineLog();
        final InitTO initTO = businessContext.getInitTO();
        boolean needRealName = initTO.getBusinessConfig().getRealNameStatus() > 0;
        if (needRealName) {
            handleTouristLoginLimit(activity, initTO, false);
        } else {
            callbackLoginFailure(203, onlineTimeResultTO.getTip());
        }
    }

    @Override
    protected void doCheckLogin(Activity activity) {
        final InitTO initTO = businessContext.getInitTO();
        final OnlineTimeResultTO onlineTimeResultTO = initTO.getOnlineTimeResult();
        // Without an online-time result, login passes with no countdown data.
        if (onlineTimeResultTO == null) {
            businessContext.callbackLoginSuccess(true, null);
        } else {
            if (onlineTimeResultTO.getVerify() == 1) {
                // 游客登录时限依然有效
                handleOnlineTimeVerified(activity, initTO);
            } else {
                // 游客登录时限无效
                handleOnlineTimeNotVerified(activity, initTO);
            }
        }
    }

    /**
     * 游客登录时限有效
     */
    private void handleOnlineTimeVerified(Activity activity, InitTO initTO) {
        // realNameStatus 0 always lets the tourist in. Status 1 forces the real-name flow. Any
        // other value shows the remaining time only when enableTouristOnlineTip is 1, and
        // otherwise also lets the tourist in.
        RemainForbidOnLineTimeResultTO remainForbidOnLineTimeResultTO = getRemainForbidOnLineTimeResultTO(initTO);
        final BusinessConfigTO businessConfig = initTO.getBusinessConfig();
        if (businessConfig.getRealNameStatus() == 0) {
            callbackLoginSuccess(remainForbidOnLineTimeResultTO); // 游客受限依然通过
        } else if (businessConfig.getRealNameStatus() == 1) {
            // 强制实名
            handleTouristLoginLimit(activity, initTO, true);
        } else {
            if (businessConfig.getEnableTouristOnlineTip() == 1) {
                // 提示剩余游戏体验时长
                showTouristRemainingTime(activity, initTO);
            } else {
                callbackLoginSuccess(remainForbidOnLineTimeResultTO); // 游客受限依然通过
            }
        }
    }

    /**
     * 游客登录时限无效
     */
    private void handleOnlineTimeNotVerified(Activity activity, InitTO initTO) {
        // With the time limit already spent, status 0 fails with 201, and every other status goes
        // to the limit flow as a login.
        final BusinessConfigTO businessConfig = initTO.getBusinessConfig();
        if (businessConfig.getRealNameStatus() == 0) {
            callbackLoginFailure(201, "login limit");
        } else if (businessConfig.getRealNameStatus() == 1) {
            // 强制实名
            handleTouristLoginLimit(activity, initTO, true);
        } else {
            // 受限提示
            handleTouristLoginLimit(activity, initTO, true);
        }
    }

    /**
     * 游客登录限制
     *
     * @param isLogin 是否是登录的时候触发
     */
    private void handleTouristLoginLimit(Activity activity, InitTO initTO, final boolean isLogin) {
        // isLogin only selects which codes are used: 201/202 at login, 203/204 during play.
        final BusinessConfigTO businessConfigTO = initTO.getBusinessConfig();
        // 游客了显示受限提示
        if (businessConfigTO.getTouristLimitHandle() == 1) {
            // 直接显示实名Fragment
            final String msg = businessConfigTO.getTouristLimitTip();
            // The form result is read this way. Code 202 means verification failed and any other
            // non-200 code means cancelled. A 200 with a null result succeeds only at login;
            // during play no callback is made.
            RealNameFragment.show(activity, TextUtils.isEmpty(msg) ? TOURIST_REALNAME_DEFAULT_TXT : msg, new RealNameFragment.RealNameResultCallback() {
                @Override
                public void onRealNameResult(int resultCode, SubmitRealNameTO result) {
                    if (resultCode == 202) {
                        // 实名验证失败
                        callbackLoginFailure(isLogin ? 201 : 203,
                                "实名信息验证失败");
                    } else {
                        if (resultCode != 200) {
                            // 取消提交实名信息
                            callbackLoginFailure(isLogin ? 201 : 203,
                                    "取消提交实名信息");
                        } else {
                            // 实名成功
                            if (result == null) {
                                if (isLogin) {
                                    callbackLoginSuccess(null);
                                }
                            } else {
                                // 刷新状态
                                businessContext.setState(result.getIdentityStatus());
                                if (result.getVerify() != 1) {
                                    // 实名校验失败
                                    callbackLoginFailure(isLogin ? 201 : 203,
                                            result.getTip());
                                } else {
                                    // At login, success carries the new countdown data. During
                                    // play, logging restarts only if the new state asks for it,
                                    // then the restrict countdown is started.
                                    if (isLogin) {
                                        callbackLoginSuccess(result.getRemainForbidOnLineTimeResultTO(), true);
                                    } else {
                                        if (businessContext.getCurrentState().shouldStartOnlineLog()) {
                                            Log.d("aaSdk", "sdk提交实名后，" + businessContext.getCurrentState().getStatus() + ", 重新开启计时");
                                            StatUtil.startOnlineLog(activity);
                                        }
                                        businessContext.tryStartRestrictOnline(result.getRemainForbidOnLineTimeResultTO());
                                    }
                                }
                            }
                        }
                    }
                }
            });
        } else {
            // 禁止游戏
            final String msg = businessConfigTO.getTouristLimitTip();
            // The second button reads go-to-real-name only when handle is 3 and is empty
            // otherwise. Result -1, or handle 2, fails with 201/203; any other handle fails with
            // 202/204 so the caller can route to real-name.
            CommonTipsFragment.show(activity, "实名认证", TextUtils.isEmpty(msg) ? TOURIST_REALNAME_DEFAULT_TXT : msg, "退出游戏", businessConfigTO.getTouristLimitHandle() == 3 ? "前往实名" : "", "", !isLogin ? 2 : 0, new AbstractTipsFragment.OnCompleteListener() {
                @Override
                public void onComplete(int resultCode) {
                    if (resultCode == -1) {
                        // 取消
                        callbackLoginFailure(isLogin ? 201 : 203, businessConfigTO.getTouristLimitTip());
                    } else {
                        if (businessConfigTO.getTouristLimitHandle() == 2) {
                            callbackLoginFailure(isLogin ? 201 : 203, businessConfigTO.getTouristLimitTip());
                        } else {
                            // 前往实名
                            callbackLoginFailure(isLogin ? 202 : 204, businessConfigTO.getTouristLimitTip());
                        }
                    }
                }
            });
        }
    }

    /**
     * Builds the remaining-time line with two color spans. For 45 minutes the text is the
     * 7-character label plus "45分钟", so the gray span covers 0 to 7 and the orange span covers 7
     * to 11.
     */
    private void showTouristRemainingTime(Activity activity, InitTO initTO) {
        final BusinessConfigTO businessConfigTO = initTO.getBusinessConfig();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        final String minuteStr = initTO.getOnlineTimeResult().getRemainOnLineTimeMinutes() + "分钟";
        String tip = "剩余体验时长：";
        spannableStringBuilder.append(tip);
        spannableStringBuilder.append(minuteStr);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(getResourcesCompat(activity).getColor(Resource.color.daa_tips_content)),
                0, tip.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(getResourcesCompat(activity).getColor(Resource.color.daa_orange)),
                tip.length(), spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        final int touristLimitHandle = businessConfigTO.getTouristLimitHandle();
        // Handle 2 gets no cancel button, leaving only continue.
        String cancelTxt = touristLimitHandle == 2 ? "" : "前往实名";
        final RemainForbidOnLineTimeResultTO remainForbidOnLineTimeResultTO = getRemainForbidOnLineTimeResultTO(initTO);
        CommonTipsFragment.show(activity, "提示", businessConfigTO.getTouristLimitTip(), cancelTxt, "继续体验", spannableStringBuilder, new AbstractTipsFragment.OnCompleteListener() {
            @Override
            public void onComplete(int resultCode) {
                // Result 1 continues with the countdown data. Otherwise handle 1 reopens the flow
                // as a login, handle 2 continues, and handle 3 fails with 202.
                if (resultCode == 1) { // 确定:继续体验
                    callbackLoginSuccess(remainForbidOnLineTimeResultTO, true);
                } else {
                    // 取消
                    if (touristLimitHandle == 1) {
                        // 前往实名，弹出实名窗口
                        handleTouristLoginLimit(activity, initTO, true);
                    } else if (touristLimitHandle == 2) {
                        // 继续体验
                        callbackLoginSuccess(remainForbidOnLineTimeResultTO, true);
                    } else if (touristLimitHandle == 3) {
                        // 前往实名（没有实名窗口）
                        callbackLoginFailure(202, businessConfigTO.getTouristLimitTip());
                    }
                }
            }
        });
    }

    @Override
    protected boolean doPreCheckPay(Activity activity, float amount, @NonNull CheckPayCallback callback) {
        // Depends only on enableGlobalTouristCharge being 0; amount and callback are unused here.
        return businessContext.getInitTO().getBusinessConfig().getEnableGlobalTouristCharge() == 0;
    }

    @Override
    public void onPayDisallowed(Activity activity, float amount, @NonNull PreChargeTO preChargeTO, @NonNull CheckPayCallback callback) {
        handleTouristPayLimit(activity, preChargeTO, callback);
    }

    @Override
    public int getStatus() {
        return 0;
    }

    @Override
    public void forbidOnline(Activity activity, RemainForbidOnLineTimeResultTO remainForbidOnLineTimeResultTO) {
        // 在线时长被限制
        Log.d("aaSdk", "forbidOnline 游客受限，停止计时");
        StatUtil.stopOnlineLog();
        final InitTO initTO = businessContext.getInitTO();
        boolean needRealName = initTO.getBusinessConfig().getRealNameStatus() > 0;
        if (needRealName) {
            handleTouristLoginLimit(activity, initTO, false);
        } else {
            callbackLoginFailure(203, remainForbidOnLineTimeResultTO.getTip());
        }
    }

    /**
     * Handle 1 shows the real-name form. A non-200 code or a null result gives 301. Otherwise the
     * countdown is started before the state switch, and only identity status 2 gives 200; anything
     * else gives 301.
     */
    private void handleTouristPayLimit(Activity activity, final PreChargeTO preChargeTO, @NonNull final CheckPayCallback callback) {
        final BusinessConfigTO businessConfigTO = businessContext.getInitTO().getBusinessConfig();
        if (businessConfigTO.getTouristLimitHandle() == 1) {
            // 直接显示实名Fragment
            final String msg = businessConfigTO.getTouristLimitTip();
            RealNameFragment.show(activity, TextUtils.isEmpty(msg) ? TOURIST_REALNAME_DEFAULT_TXT : msg, new RealNameFragment.RealNameResultCallback() {
                @Override
                public void onRealNameResult(int resultCode, SubmitRealNameTO result) {
                    if (resultCode != 200) {
                        callback.callback(301, businessConfigTO.getTouristLimitTip());
                    } else if (result == null) {
                        callback.callback(301, businessConfigTO.getTouristLimitTip());
                    } else {
                        businessContext.tryStartRestrictOnline(result.getRemainForbidOnLineTimeResultTO());
                        // 更新状态
                        businessContext.setState(result.getIdentityStatus());
                        int identityStatus = result.getIdentityStatus();
                        if (identityStatus == 2) { // 已实名
                            callback.callback(200, "success");
                        } else {
                            callback.callback(301, "please try again");
                        }
                    }

                }
            });
        } else {
            // 弹窗
            final String msg = businessConfigTO.getTouristLimitTip();
            // Cancel gives 301 with the pre-charge tip. The other button gives 302 only for handle
            // 3, since only then is it labelled go-to-real-name; otherwise it gives 301.
            CommonTipsFragment.show(activity, "实名认证", TextUtils.isEmpty(msg) ? TOURIST_REALNAME_DEFAULT_TXT : msg, "取消支付", businessConfigTO.getTouristLimitHandle() == 3 ? "前往实名" : "", new AbstractTipsFragment.OnCompleteListener() {
                @Override
                public void onComplete(int resultCode) {
                    if (resultCode == -1) {// 取消
                        callback.callback(301, preChargeTO.getTip());
                    } else {
                        if (businessConfigTO.getTouristLimitHandle() == 3) {
                            // 前往实名
                            callback.callback(302, preChargeTO.getTip());
                        } else {
                            // 取消支付
                            callback.callback(301, preChargeTO.getTip());
                        }

                    }
                }
            });
        }
    }

    @Override
    protected boolean shouldStartOnlineLog(BusinessConfigTO businessConfigTO) {
        // Tourists are counted only when enableGlobalTouristOnline is exactly 1.
        return businessConfigTO.getEnableGlobalTouristOnline() == 1;
    }
}
