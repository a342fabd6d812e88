/*
 * Logs in through the QQ client. loginWithQq checks the network and that the client package is
 * installed, then hands off to CancelFragment.startQqLogin. CancelFragment calls onQqUserInfo back
 * with the profile JSON, the openId and the access token. Those values are posted as form
 * parameters to the OAuth callback URL. The response then leads to login, account-status handling,
 * certification or the ban page. When certification finishes, onResult replays the same request
 * from the saved bundle with real-name data added.
 */
package com.dorrevik.fragment.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dorrevik.R;
import com.dorrevik.android.volley.Response;
import com.dorrevik.android.volley.VolleyError;
import com.dorrevik.data.ApiUrls;
import com.dorrevik.data.request.JsonRequest;
import com.dorrevik.data.request.RequestQueueHolder;
import com.dorrevik.data.to.LoginBannedTO;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.fragment.CancelFragment;
import com.dorrevik.fragment.LoginFragment2;
import com.dorrevik.sdk.LoginInfo2;
import com.dorrevik.util.LogUtil;
import com.dorrevik.util.SdkState;
import com.dorrevik.util.SdkUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no views of its own. It receives the QQ profile through QqUserInfoListener and certification
 * results through ResultListener2.
 */
public class QqLogin extends BaseFragmentPage implements CertificationPage.ResultListener2, CancelFragment.QqUserInfoListener {

    public QqLogin(LoginFragment2 loginFragment, View rootView) {
        super(loginFragment, rootView);
    }

    @Override
    protected void initViews() {

    }

    /**
     * Shows a toast and returns when there is no network or the QQ client package is not
     * installed. Otherwise CancelFragment drives the client login and later calls onQqUserInfo.
     */
    public void loginWithQq() {
        if (!SdkUtils.checkNetworkToast(this.loginFragment.getActivity())) {
            return;
        }
        if (!SdkUtils.isPackageInstalled(context, "com.tencent.mobileqq")) {
            Toast.makeText(context, "请安装手机QQ客户端", Toast.LENGTH_SHORT).show();
            return;
        }
        CancelFragment.startQqLogin(context, this);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onQqUserInfo(JSONObject object, String openId, String accessToken) {
        String nickname = "";
        String avatar = "";
        if (object.has("nickname")) {
            try {
                nickname = object.getString("nickname");
                avatar = object.getString("figureurl_qq_2");
                if (TextUtils.isEmpty(avatar)){
                    avatar = object.getString("figureurl_qq_1");}
                LogUtil.logError("com.dorrevik", "nickname = " + nickname);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String gender = "";
        // Gender is parsed in its own try block, so a missing or bad gender does not affect the
        // nickname and avatar already read.
        if (object.has("gender")) {
            try {
                gender = object.getString("gender");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        LogUtil.logError("com.dorrevik", "mQQgender = " + gender);
        // The fixed code "0" is used both in the callback URL and in the form parameters, with no
        // real name or ID on this first attempt.
        loginWithQqInfo("0", openId, accessToken, nickname, avatar, gender, null, null);
    }

    private void loginWithQqInfo(String code, String openId, String accessToken, String nickName,
            String avatar, String gender, String realName, String Id_card) {
        requestQqLogin(code, openId, accessToken, nickName, avatar, gender, realName, Id_card, 0);
    }

    private void requestQqLogin(String code, String openId, String accessToken, String
            nickName, String avatar, String gender, String realName, String Id_card, int
            certificateStatus) {
        // The network check runs only while the fragment has an activity. When it is detached, the
        // request is still sent.
        if (loginFragment.getActivity() != null
                && !SdkUtils.checkNetworkToast(loginFragment.getActivity()))
            return;
        String extraParam = getExtraParam();
        loginFragment.showProgress(context.getString(R.string.dcn_loading_progress));

        Uri uri = ApiUrls.buildOauthCallbackUrl(context, code, "qq");
        // Unlike PhoneLogin, the profile data travels in the POST body, and real_status is added
        // to the same map.
        HashMap<String, String> params = ApiUrls.buildThirdPartyLoginParams(code, openId, accessToken,
                nickName, avatar, gender, extraParam, realName, Id_card);
        params.put("real_status", certificateStatus + "");

        Response.Listener<UserTO> responseListener = new Response.Listener<UserTO>() {

            @Override
            public void onResponse(UserTO result) {
                if (loginFragment.getActivity() == null)
                    return;
                // On success the user name and nickname are remembered on the account page before
                // onLoginSuccess runs, and the user is tagged with login type 2.
                if (result != null && result.getMsgCode() == 2000) {
                    loginFragment.accountPage.rememberUserName(result.getUserName());
                    loginFragment.accountPage.rememberNickName(result.getNickName());
                    result.setLoginType(2);
                    loginFragment.onLoginSuccess(result, true, false);
                } else if (result != null && result.getMsgCode() == 3048) {
                    // Same msg-code-to-status mapping as the phone page (3048 to 0, 3052 to 2,
                    // 3049 to 1), but with false as the last argument.
                    loginFragment.handleAccountStatus(result, "", 0, false);
                } else if (result != null && result.getMsgCode() == 3052) {
                    loginFragment.handleAccountStatus(result, "", 2, false);
                } else if (result != null && result.getMsgCode() == 3049) {
                    loginFragment.handleAccountStatus(result, "", 1, false);
                } else if (result != null
                        && CertificationPage.needsCertification(result.getMsgCode())) {
                    // Stores every input of this request so onResult can replay it. onResult reads
                    // back code, openid, access_token, nickname, avatar and gender.
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "qq_login");
                    bundle.putString("code", code);
                    bundle.putString("openid", openId);
                    bundle.putString("access_token", accessToken);
                    bundle.putString("nickname", nickName);
                    bundle.putString("avatar", avatar);
                    bundle.putString("gender", gender);
                    bundle.putString("token", result.getToken());
                    bundle.putLong("mid", result.getMid());
                    bundle.putLong("cert_type", result.getMsgCode());
                    loginFragment.certificationPage.setLoginData(bundle);
                    loginFragment.certificationPage.setResultListener(QqLogin.this);
                    loginFragment.showPage(loginFragment.certificationPage);
                } else if(result != null && result.getMsgCode() == 7000){
                	LoginBannedTO to = new LoginBannedTO(result);
                    // This page has no screen of its own, so the ban page hands control back to
                    // the account page instead.
                    loginFragment.bannedPage.showBanned(loginFragment.accountPage, to);
                } else {
                    // A failure that arrives while the certification page is showing, as in a
                    // retry from onResult, moves back to the account page first.
                    if (loginFragment.getCurrentPage() == loginFragment.certificationPage) {
                        loginFragment.showPage(loginFragment.accountPage);
                    }
                    if(result!= null && !TextUtils.isEmpty(result.getMsg())){
                    	// The msg code and message are joined with no separator: code 3001 with
                    	// message "x" shows "3001x" as a long toast.
                    	SdkUtils.showLongToast(context, result.getMsgCode() + result.getMsg());
                    }else{
                        loginFragment.showToast(context.getString(R.string.dcn_login_failed));
                    }
                }
                loginFragment.hideProgress();
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            	LogUtil.logError("com.dorrevik", "HttpReqCount register phone = " + LoginFragment2.httpReqCount);
                loginFragment.hideProgress();
                loginFragment.showToast(context.getString(R.string.dcn_login_failed));
                // Only this network-error path notifies SDK listeners. The failure branch of the
                // response listener shows a toast only.
                if (SdkState.listeners != null) {
                    String errorStr = "";
                    if (error != null)
                        errorStr = error.getMessage();
                    LoginInfo2 loginInfo = new LoginInfo2(errorStr);
                    SdkState.listeners.callback(2001, loginInfo);
                }
            }
        };

        JsonRequest<UserTO> request = new JsonRequest<UserTO>(JsonRequest.Method.POST, uri.toString(),
                responseListener, errorListener, params, UserTO.class);
        RequestQueueHolder.addRequest(context, request);
    }

    /**
     * Replays the QQ login with the stored profile values plus the certification data. The code is
     * read back from the bundle, not fixed.
     */
    @Override
    public void onResult(Bundle bundle, String realName, String idCard, int certificateStatus) {
        requestQqLogin(bundle.getString("code"), bundle.getString("openid"),
                bundle.getString("access_token"), bundle.getString("nickname"),
                bundle.getString("avatar"), bundle.getString("gender"), realName, idCard, certificateStatus);
    }

    @Deprecated
    private String getExtraParam() {
        return "";
    }

}
