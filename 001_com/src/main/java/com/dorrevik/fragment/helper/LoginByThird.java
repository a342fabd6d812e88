/*
 * Runs a third-party account login. startAuth asks SchemeUtil to open the game-center
 * authorization, which calls back onReceive with a token and an optional UDID. The token is then
 * posted to the login endpoint, and the response code picks the next step: success, a captcha or
 * Geetest dialog, unified validation through ValidCodeHelper, real-name verification, device lock,
 * ban, a close-test page, or the failure view. Each challenge path resends the login with the
 * extra proof, reusing the token and method kept in fields. Network errors are retried after a
 * one-second delay until the retry counter reaches its cap.
 */
package com.dorrevik.fragment.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.dorrevik.R;
import com.dorrevik.android.volley.Response;
import com.dorrevik.android.volley.VolleyError;
import com.dorrevik.data.UriHelper;
import com.dorrevik.data.request.GsonRequest;
import com.dorrevik.data.request.RequestManager;
import com.dorrevik.data.to.AppReturnData;
import com.dorrevik.data.to.GtSecondVerifyTO;
import com.dorrevik.data.to.GtVerifyTO;
import com.dorrevik.data.to.LoginBannedTO;
import com.dorrevik.data.to.RealInfoTo;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.device.DeviceInfo;
import com.dorrevik.fragment.LoginFragment2;
import com.dorrevik.fragment.validcode.ValidCodeHelper;
import com.dorrevik.impl.Dorrevik;
import com.dorrevik.impl.InnerLoginInfo;
import com.dorrevik.util.ConstantsListener;
import com.dorrevik.util.LogUtil;
import com.dorrevik.util.SchemeUtil;
import com.dorrevik.util.StatUtil;
import com.dorrevik.util.Util;
import com.dorrevik.widget.gt.GtUtil;
import com.dorrevik.widget.verify.VerifyDialog;
import com.dorrevik.widget.verify.VerifyLayout;

/**
 * 第三方登录帮助类*/
public class LoginByThird implements RealNameVerifyUiHelper.OnSaveRealNameListener, SchemeUtil.AppAuthListener {

    /** DLAPP*/
    public static final String METHOD_DL_APP = "dlapp";
    public static final String METHOD_SYG_APP = "syg";
    /**微信授权*/
    public static final String METHOD_WX = "wechat";
    /**QQ授权*/
    public static final String METHOD_QQ = "qq";
    /**新浪授权*/
    public static final String METHOD_SINA = "sina";
    /** 微博授权*/
    public static final String METHOD_WEIBO = "weibo";

    /** 支持的第三方登陆的方式*/
    public @interface THIRD_METHOD {
    }

    private static final String TAG = "loginByThird";
    /**
     * Cap checked in the error listener before the counter is incremented, so one login round
     * sends at most four requests: the first try plus retries at counts 0, 1 and 2; at count 3 it
     * stops.
     */
    private final int MAX_RETRY_COUNT = 3;
    /**当前重试的次数*/
    private int currentRetryCount = 0;

    private LoginFragment2 fragment;
    private Context mContext;
    private BaseUiHelper uiHelper;
    private String method;
    private VerifyDialog mVerifyDialog;

    /**
     * Set only by onReceive; the captcha and Geetest paths read this field when they resend the
     * login.
     */
    private String token;

    @Override
    public void onReceive(AppReturnData result) {
        // The spinner is shown before the null checks, so each failure branch below must dismiss
        // it; on the good path it stays up until the login request answers.
        fragment.showProgress("登录中...");
        if (result != null) {
            token = result.getToken();
            if (TextUtils.isEmpty(token)) {
                fragment.showMessage("获取到的token为空");
                Log.e(TAG, "获取到的token为空");
                fragment.dismissProgress();
            } else {
                Log.e(TAG, "已获取到");
                String udid = result.getUdid();
                if(!TextUtils.isEmpty(udid)){
                    // 使用授权返回的UDID替换本地UDID
                    DeviceInfo.replaceUdid(fragment.getContext(),udid);
                    //刷新缓存请求的信息
                    UriHelper.initUdid(this.fragment.getContext());
                }
                // Runs after the UDID refresh above so UriHelper.loginByApp builds the URL with
                // the replaced UDID; when no UDID comes back the local one is kept.
                loginByThird(token, method, null, null);
            }
        } else {
            fragment.showMessage("未获取到数据-登录失败");
            fragment.dismissProgress();
        }
    }

    /**
     * @param fragment
     * @param uiHelper 第三方UI帮助类
     * @param method  使用哪个第三方
     * @param failUiHelper 失败的界面*/
    public LoginByThird(LoginFragment2 fragment, BaseUiHelper uiHelper, @THIRD_METHOD String method, BaseUiHelper failUiHelper) {
        // The context is taken once from the fragment here and used later for requests, strings
        // and toasts.
        this.fragment = fragment;
        this.mContext = fragment.getContext();
        this.uiHelper = uiHelper;
        this.method = method;
        this.failedUiHelper = failUiHelper;
    }

    /**
     * Entry point of the flow; the result arrives later in onReceive because this object is passed
     * as the AppAuthListener.
     */
    public void startAuth() {
        SchemeUtil.openGameCenterAuth(mContext, Dorrevik.getAppId(), method, this);
    }

    /**
     * @param token 第三方的token
     * @param method 使用哪个第三方
     * @param ocr 输入的验证码*/
    private void loginByThird(String token, String method, String ocr, GtSecondVerifyTO gtSecondVerifyTO) {
        // Resetting here gives each new round, such as one after a captcha submit or Geetest
        // success, the full set of retries; the network retries call the six-argument form
        // directly so their count carries over.
        currentRetryCount = 0;
        loginByThird(token, method, ocr, gtSecondVerifyTO,"","");
    }

    private BaseUiHelper failedUiHelper;

    private ValidCodeHelper validCodeHelper;

    /**
     * @param token
     * @param method
     * @param ocr 输入的验证码
     * @param gtSecondVerifyTO 极验二次验证的参数
     * @param validActionId 第一次请求返回的参数
     * @param validVParams 第一次请求返回的参数*/
    private void loginByThird(final String token, final String method, final String ocr, final GtSecondVerifyTO gtSecondVerifyTO,final String validActionId,final String validVParams) {
        Log.e(TAG, "loginByThird");
        final String url = UriHelper.loginByApp(mContext, token, method, ocr, gtSecondVerifyTO, validActionId,validVParams);
        // The first attempt sends empty validActionId and validVParams, and a ValidCodeHelper pass
        // fills them in on the next attempt.
        GsonRequest<UserTO> req = new GsonRequest<>(GsonRequest.Method.POST, url, new Response.Listener<UserTO>() {
            @Override
            public void onResponse(UserTO response) {
                Log.e(TAG, "loginByThird onResponse");
                // Progress is dismissed before branching, and the follow-up requests from the
                // challenge branches do not show it again.
                fragment.dismissProgress();
                // A null response fails every check and lands in the final else branch, which
                // shows the default failure string and reports 未知错误 to the listener.
                if (response != null && response.getMsgCode() == 2056L) {//统一验证码
                    uniformValidCode(response,token,method,gtSecondVerifyTO);
                } else if (response != null && response.getMsgCode() == 2001L) {//弹出验证码
                    // Only verifyType 2 opens Geetest with the response's GtVerify data; any other
                    // value opens the captcha dialog.
                    if (response.getVerifyType() == 2) {//弹出极验
                        showGtDialog(response.getGtVerify());
                    } else {//其余类型弹出验证码
                        showVerifyDialog(response);
                    }
                } else if (response != null && response.getMsgCode() == 2000L) {
                    // Marks the result as login type 2 before handing it to the fragment; the
                    // real-name onSuccess path sets the same value.
                    response.setLastLoginType(2);
                    fragment.onLoginSucceed(response, true);
                    // Dropping the reference makes a later captcha challenge build a new dialog
                    // instead of calling verifyError on this one.
                    if (mVerifyDialog != null) {
                        mVerifyDialog = null;
                    }
                }
                else if (response != null && response.getMsgCode() == 3048L) {
                    // Codes 3048, 3052 and 3049 all open the close-test page, differing only in
                    // the third argument: 0, 2 and 1 respectively.
                    fragment.showCloseTestFragment(response, "", 0, true);
                }
                else if (response != null && response.getMsgCode() == 3052L) {
                    fragment.showCloseTestFragment(response, "", 2, true);
                }
                else if (response != null && response.getMsgCode() == 3049L) {
                    fragment.showCloseTestFragment(response, "", 1, true);
                } else if (response != null && RealNameVerifyUiHelper.needRealNameVerify(response.getMsgCode())) {
                    // onSuccess reads the response back under the key "userTO", so that key must
                    // match what is stored here.
                    Bundle extars = new Bundle();
                    extars.putString("type", "common_login");
                    extars.putParcelable(
                            "gtVerify",
                            gtSecondVerifyTO);
                    extars.putParcelable("userTO",
                            response);
                    extars.putLong("cert_type",
                            response.getMsgCode());
                    extars.putString("token",
                            response.getAccessToken());
                    extars.putLong("mid",
                            response.getMid());
                    // The bundle is attached and this object registered as the save listener
                    // before the view switch, so a completed verification comes back to onSuccess.
                    fragment.realNameVerifyUiHelper.setTag(extars);
                    fragment.realNameVerifyUiHelper
                            .setOnSaveRealNameListener(LoginByThird.this);
                    fragment.switchView(fragment.realNameVerifyUiHelper);
                }
                // 设备锁
                else if(response != null && response.getMsgCode() == 6031L){
                    String phone = response.getSecurityPhone();
                    // With an empty security phone nothing is shown; progress is already
                    // dismissed, so the current screen simply stays.
                    if(!TextUtils.isEmpty(phone)){
                        StatUtil.logStatEvent(mContext, "C021");
                        fragment.deviceProtectUiHelper.setPhone(phone);
                        fragment.switchView(fragment.deviceProtectUiHelper);
                    }
                }else if(response != null && response.getMsgCode() == 7000L){
                    //被封禁
                    LoginBannedTO to = new LoginBannedTO(response);
                    // The ban view receives the UI helper given to the constructor together with
                    // the ban data built from the response.
                    fragment.loginBannedUiHelper.show(uiHelper,to);
                } else {
                    //其余时候失败展示不同的UI-刷新页面
                    //根据错误显示文案
                    if (response != null && !TextUtils.isEmpty(response.getMsgDesc())) {//登录失败
                        fragment.showMessage(response.getMsgDesc());
                        Log.e(TAG, "loginByThird onResponse response.getMsgDesc() = " + response.getMsgDesc());
                    } else {
                        fragment.showMessage(mContext.getString(R.string.dcn_login_failed));
                    }
                    fragment.switchView(failedUiHelper);
                    // The listener always gets code 2001; for a non-null response the error text
                    // is getMsgDesc, which may be empty, as 未知错误 is used only for a null response.
                    if (ConstantsListener.sLoginListener != null) {
                        //固定code和错误信息
                        String error = "未知错误";
                        if (response != null) {
                            error = response.getMsgDesc();
                        }
                        Log.e(TAG, "loginByThird onResponse " + error);
                        ConstantsListener.sLoginListener.callback(2001, new InnerLoginInfo(error));
                    }
                    if (mVerifyDialog != null) {
                        mVerifyDialog = null;
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (LogUtil.isDebug()) error.printStackTrace();
                // Example: counts 0, 1 and 2 schedule another request one second later; the error
                // after the third retry finds 3 and falls to the toast.
                if (currentRetryCount < MAX_RETRY_COUNT) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Incremented when the delayed retry fires, not when the error
                            // arrives, and the same token, ocr, Geetest and validation parameters
                            // are resent.
                            currentRetryCount++;
                            loginByThird(token, method, ocr, gtSecondVerifyTO,validActionId,validVParams);
                        }
                    }, 1000);
                } else {
                    // After the last retry only a toast is shown and progress dismissed; the
                    // failure view is not switched and the login listener is not called.
                    Util.showToast(mContext, "出错啦");
                    fragment.dismissProgress();
                }
            }
        }, null, UserTO.class);
        RequestManager.startRequest(mContext, req);
    }

    private void showVerifyDialog(UserTO response) {
        // A repeat 2001 while a dialog exists updates it with the new response through verifyError
        // instead of creating a second one; the submit listener is set again either way.
        if (mVerifyDialog != null) {
            mVerifyDialog.verifyError(response);
        } else {
            mVerifyDialog = new VerifyDialog(fragment.getActivity(), R.style.dcn_dialog_login, response);
        }
        mVerifyDialog.setOnSubmitListener(new VerifyLayout.IOnSubmitListener() {
            @Override
            public void onSubmit(String verifyCode) {
                if (mVerifyDialog != null && mVerifyDialog.isShowing())
                    mVerifyDialog.dismiss();
                // The typed code is sent as ocr with no Geetest parameters through the
                // four-argument form, which resets the retry count.
                loginByThird(token, method, verifyCode, null);
            }
        });
        fragment.showDialog(mVerifyDialog, VerifyDialog.class.getName(), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Cancelling only restores the container's visibility; no request is sent.
                fragment.setContainerVisibility(View.VISIBLE);
            }
        });
    }

    /**统一的验证码*/
    private void uniformValidCode(UserTO response,final String token,final String method,final GtSecondVerifyTO gtSecondVerifyTO){
        // The four validation fields from the 2056 response are copied into the input for
        // ValidCodeHelper; a new helper replaces the field each time.
        ValidCodeHelper.ValidInParams in = new ValidCodeHelper.ValidInParams();
        in.setValidType(response.getValidType());
        in.setValidActionId(response.getValidActionId());
        in.setValidExtend(response.getValidExtend());
        in.setValidContent(response.getValidContent());
        validCodeHelper = new ValidCodeHelper(fragment.getActivity(),in, new ValidCodeHelper.ValidCodeCallback() {
            @Override
            public void onResult(int result, ValidCodeHelper.ValidInParams in,ValidCodeHelper.ValidOutParams out) {
                // Result 200 resends the login with the action id and parameters the helper
                // returned, no ocr, and the Geetest parameters of the request that got 2056; any
                // other result switches to the failure view without calling the login listener.
                if(result == 200){
                    loginByThird(token,method,null,gtSecondVerifyTO,out.getValidActionId(),out.getValidVParams());
                }else{
                    fragment.switchView(failedUiHelper);
                }
            }
        });
        //发起校验
        validCodeHelper.verify();
    }

    private void showGtDialog(GtVerifyTO gtVerify) {
        GtUtil gtUtil = new GtUtil(fragment);
        // The dialog can be dismissed by touching outside only when getSuccess returns 1.
        boolean canceledOnTouchOutside = gtVerify.getSuccess() == 1 ? true : false;
        GtUtil.GtListener gtListener = new GtUtil.GtListener() {
            @Override
            public void onSuccess(String challenge, String validate, String seccode) {
                final GtSecondVerifyTO gtSecondVerifyTO = new GtSecondVerifyTO();
                gtSecondVerifyTO.setGeetest_challenge(challenge);
                gtSecondVerifyTO.setGeetest_validate(validate);
                gtSecondVerifyTO.setGeetest_seccode(seccode);
                // The resend is posted to the activity's UI thread instead of being started inside
                // the Geetest callback, and goes through the four-argument form so retries reset.
                fragment.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loginByThird(token, method, null, gtSecondVerifyTO);
                    }
                });
            }

            @Override
            public void onFailed(String error) {

            }

            @Override
            public void onCancel(int errorCode) {
            }

        };
        gtUtil.showGtDialog(fragment.getActivity(), gtVerify.getGt(), gtVerify.getChallenge(), canceledOnTouchOutside, gtListener);
    }

    @Override
    public void onSuccess(Bundle bundle, String userName,
                          String userIdCard, int resultVerify, RealInfoTo realInfoTo) {
        // Reads back the response stored by the real-name branch; forcing msgCode to 2000 and
        // login type 2 makes it look like a normal success to the fragment.
        UserTO userTO = bundle.getParcelable("userTO");
        userTO.setIsFast(false);
        userTO.setMsgCode(2000);
        userTO.setLastLoginType(2);
        // Real-name fields are copied only when resultVerify is 0 and both real-info objects
        // exist; otherwise the UserTO keeps the real info it arrived with.
        if (resultVerify == 0
                && userTO.getRealInfo() != null && realInfoTo != null) {
            userTO.getRealInfo().setAdult(realInfoTo.getAdult());
            userTO.getRealInfo().setAge(realInfoTo.getAge());
            userTO.getRealInfo().setBirthday(realInfoTo.getBirthday());
            userTO.getRealInfo().setIdCardMd5(realInfoTo.getIdCardMd5());
            userTO.getRealInfo().setReal_result_status(1);
            userTO.getRealInfo().setGovPi(realInfoTo.getGovPi());
        }
        fragment.onLoginSucceed(userTO, true);
        // Clears the captcha dialog reference just as the direct success branch does.
        if (mVerifyDialog != null) {
            mVerifyDialog = null;
        }
    }

}
