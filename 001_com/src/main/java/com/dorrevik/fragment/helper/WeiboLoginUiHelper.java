/*
 * Turns a Sina Weibo authorization callback URL into a login request, then sends the server's
 * reply to the matching screen of the login fragment. login merges the callback's query and '#'
 * fragment into one Bundle and only when msg_code is 2000 posts the openid, token and profile
 * through loginBySinaWeibo. The response listener picks a screen by message code: success, closed
 * test, real-name verification, ban or failure. For real-name verification the original login
 * fields travel in a Bundle tag to the verification helper, which calls onSuccess so the same
 * request is sent again with card data and certification type.
 */
package com.dorrevik.fragment.helper;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dorrevik.R;
import com.dorrevik.android.volley.Response;
import com.dorrevik.android.volley.VolleyError;
import com.dorrevik.data.UriHelper;
import com.dorrevik.data.request.GsonRequest;
import com.dorrevik.data.request.RequestManager;
import com.dorrevik.data.to.LoginBannedTO;
import com.dorrevik.data.to.RealInfoTo;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.fragment.LoginFragment2;
import com.dorrevik.impl.InnerLoginInfo;
import com.dorrevik.util.ConstantsListener;
import com.dorrevik.util.LogUtil;
import com.dorrevik.util.Util;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Map;

/**
 * 微博登录ui辅助类
 *
 */

public class WeiboLoginUiHelper extends BaseUiHelper implements RealNameVerifyUiHelper.OnSaveRealNameListener {

    public WeiboLoginUiHelper(LoginFragment2 fragment, View view) {
        super(fragment, view);
    }

    @Override
    protected void setupViews() {
    }

    /**
     * 进行微博登陆
     *
     * @param url
     */
    public void login(String url) {
        Bundle values = parseUrl(url);
        String strMsgCode = values.getString("msg_code");
        // A missing or empty msg_code becomes -1, so a callback without one never starts a login.
        // This includes a URL that failed to parse.
        long msgCode = !TextUtils.isEmpty(strMsgCode) ? Integer.valueOf(strMsgCode) : -1;//从授权回调url中取得msg_code，值为2000时表明授权成功，否则授权失败
        if (msgCode == 2000) {
            //取得新浪微博登陆后用户信息
            String nick = values.getString("nick");
            String avatar = values.getString("avatar");
            String gender = values.getString("gender");
            String openid = values.getString("openid");
            String access_token = values.getString("access_token");
            LogUtil.i("nick = " + nick + " gender = " + gender + " openid = " + openid);

            String code = "0"; //新浪微博登陆code固定为0
            String cardType = null;
            String cardNum = null;
            // cardType and cardNum are null on the first attempt and get values only on the retry
            // made from onSuccess.
            loginBySinaWeibo(code, openid, access_token, nick, avatar, gender, cardType, cardNum);
        }
    }

    private Bundle parseUrl(String url) {
        // Swapping the custom scheme for http lets java.net.URL parse the callback; String.replace
        // changes every occurrence of the text, not only the scheme.
        url = url.replace("weiboconnect", "http");
        try {

            URL u = new URL(url);
            // Parameters may arrive in the query or after '#'; putAll lets a fragment value
            // overwrite a query value with the same key.
            Bundle b = decodeUrl(u.getQuery());
            b.putAll(decodeUrl(u.getRef()));
            return b;
        } catch (MalformedURLException e) {
            // An unparseable URL yields an empty Bundle, which login treats as a failed
            // authorization.
            return new Bundle();
        }
    }

    private Bundle decodeUrl(String query) {
        Bundle params = new Bundle();
        if (query != null) {
            // A pair without '=' maps its key to the empty string, e.g. "a=1&b" gives a="1" and
            // b="".
            String array[] = query.split("&");
            for (String parameter : array) {
                String v[] = parameter.split("=");
                params.putString(URLDecoder.decode(v[0]), v.length > 1 ? URLDecoder.decode(v[1]) : "");
            }
        }
        return params;
    }

    /**
     * 微博登录
     *
     * @param code
     * @param openid
     * @param access_token
     * @param nickname
     * @param avatar
     * @param gender
     * @param cardType
     * @param cardNum
     */
    public void loginBySinaWeibo(final String code, final String openid, final String access_token, final String nickname, final String avatar,
                                 final String gender, final String cardType, final String cardNum) {
        // The first attempt sends real_status 0; onSuccess calls the nine-argument form with the
        // certification type instead.
        loginBySinaWeibo(code, openid, access_token, nickname, avatar, gender, cardType, cardNum, 0);
    }

    public void loginBySinaWeibo(final String code, final String openid, final String access_token, final String nickname, final String avatar,
                                 final String gender, final String cardType, final String cardNum, int realStatus) {
        // With no network nothing is shown and no request is made, so there is no progress dialog
        // to dismiss.
        if (!Util.checkNet(mContext)) {    //如果无网络，则返回
            return;
        }
        // getPhoneNum always returns an empty string, so the phone field in the body is empty.
        String phoneNum = getPhoneNum();

        fragment.showProgress(mContext.getString(R.string.dcn_loading_progress));

        Uri uri = UriHelper.getSinaAndQQLoginUri(mContext, code, "sina");
        //post请求，请求的正文部分
        Map<String, String> body = UriHelper.getSinaAndQQLoginPostParam(code, openid, access_token, nickname, avatar, gender, phoneNum, cardType, cardNum);
        // real_status is sent as a decimal string, e.g. certType 2 becomes "2".
        body.put("real_status", "" + realStatus);
        //请求回调
        Response.Listener<UserTO> listener = new Response.Listener<UserTO>() {
            @Override
            public void onResponse(UserTO to) {
                // If the fragment is no longer attached there is no UI to update, so the reply is
                // dropped.
                if (fragment.getActivity() == null) {
                    return;
                }
                if (to != null && to.getMsgCode() == 2000) {
                    // Stores the server-issued username and password on the common login screen
                    // before reporting success; login type 3 marks this as a Weibo login.
                    fragment.commonLoginUiHelper.setLoginName(to.getUsername());
                    fragment.commonLoginUiHelper.setLoginPassword(to.getPassword());
                    to.setLastLoginType(3);
                    fragment.onLoginSucceed(to, true, false);
                } else if (to != null && to.getMsgCode() == 3048) {//登录回调值为3048时跳转到封测申请提交
                    // The closed-test codes map to a mode: 3048 gives 0, 3049 gives 1 and 3052
                    // gives 2.
                    fragment.showCloseTestFragment(to, "", 0, false);
                } else if (to != null && to.getMsgCode() == 3052) {//登录回调值为3052时跳转到封测申请提交
                    fragment.showCloseTestFragment(to, "", 2, false);
                } else if (to != null && to.getMsgCode() == 3049) {
                    fragment.showCloseTestFragment(to, "", 1, false);
                } else if (to != null && RealNameVerifyUiHelper.needRealNameVerify(to.getMsgCode())) {
                    // The tag carries every original login field plus the server's token, mid and
                    // the code as cert_type, so onSuccess can rebuild the same request.
                    Bundle tag = new Bundle();
                    tag.putString("type", "weibo_login");
                    tag.putString("code", code);
                    tag.putString("openid", openid);
                    tag.putString("access_token", access_token);
                    tag.putString("nickname", nickname);
                    tag.putString("avatar", avatar);
                    tag.putString("gender", gender);
                    tag.putString("token", to.getAccessToken());
                    tag.putLong("mid", to.getMid());
                    tag.putLong("cert_type", to.getMsgCode());
                    fragment.realNameVerifyUiHelper.setTag(tag);
                    // The tag and listener must be set before switching, because the verification
                    // helper reports back through onSuccess using this tag.
                    fragment.realNameVerifyUiHelper.setOnSaveRealNameListener(WeiboLoginUiHelper.this);
                    fragment.switchView(fragment.realNameVerifyUiHelper);
                } else if (to != null && to.getMsgCode() == 7000) {
                    LoginBannedTO loginBannedTO = new LoginBannedTO(to);
                    fragment.loginBannedUiHelper.show(fragment.commonLoginUiHelper, loginBannedTO);
                } else {
                    //登录失败，切换回普通登录页面
                    if (fragment.getCurrentContent() == fragment.realNameVerifyUiHelper) {
                        fragment.switchView(fragment.commonLoginUiHelper);
                    }
                    if (to != null && !TextUtils.isEmpty(to.getMsgDesc())) {
                        // The code and description are joined with no separator, e.g. 5001 and
                        // "error" show "5001error".
                        Util.showToastLong(mContext, to.getMsgCode() + to.getMsgDesc());
                    } else {
                        fragment.showMessage(mContext.getString(R.string.dcn_login_failed));
                    }
                }
                // Reached on every branch once the fragment is attached, so the progress dialog
                // opened before the request is closed.
                fragment.dismissProgress();
            }
        };

        //请求错误回调
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (fragment.getActivity() == null) {
                    return;
                }
                String message = "";
                fragment.dismissProgress();
                fragment.showMessage(mContext.getString(R.string.dcn_login_failed));
                // Only a registered global login listener is told of the failure: code 2001 plus
                // the Volley error message, or an empty string when the error is null.
                if (ConstantsListener.sLoginListener != null) {
                    message = error != null ? error.getMessage() : "";
                    ConstantsListener.sLoginListener.callback(2001, new InnerLoginInfo(message));
                }
            }
        };

        // POST, matching the body map built above.
        GsonRequest<UserTO> request = new GsonRequest<UserTO>(GsonRequest.Method.POST, uri.toString(), listener, errorListener,
                body, UserTO.class);
        RequestManager.startRequest(mContext, request);
    }

    @Deprecated
    private String getPhoneNum() {
        return "";
    }

    @Override
    public void onSuccess(Bundle tag, String identity, String name, int certType, RealInfoTo info) {
        String code = tag.getString("code");
        String openid = tag.getString("openid");
        String access_token = tag.getString("access_token");
        String nickname = tag.getString("nickname");
        String avatar = tag.getString("avatar");
        String gender = tag.getString("gender");
        // identity and name fill the cardType and cardNum slots, and certType becomes real_status,
        // so the retry carries the verification data.
        loginBySinaWeibo(code, openid, access_token, nickname, avatar, gender, identity, name, certType);
    }
}
