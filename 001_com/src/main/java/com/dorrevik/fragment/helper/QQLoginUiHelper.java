/*
 * Drives QQ login for the login fragment. login() opens the URL of a supported type-3 entry from
 * the stored third-party logins in a float web view; when there is none, it requires the mobile QQ
 * app and opens QQLoginDelegateFragment, which calls back onGotQQUserInfo. That callback posts the
 * profile and token through loginByQQ. The response either completes login, opens a close-test,
 * ban or error view, or passes a bundle of the same arguments to the real-name view, whose
 * onSuccess callback replays them into loginByQQ.
 */
package com.dorrevik.fragment.helper;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dorrevik.R;
import com.dorrevik.android.volley.Response;
import com.dorrevik.android.volley.VolleyError;
import com.dorrevik.data.UriHelper;
import com.dorrevik.data.request.GsonRequest;
import com.dorrevik.data.request.RequestManager;
import com.dorrevik.data.to.LoginBannedTO;
import com.dorrevik.data.to.RealInfoTo;
import com.dorrevik.data.to.ThirdLoginTO;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.fragment.FloatFragment;
import com.dorrevik.fragment.LoginFragment2;
import com.dorrevik.fragment.QQLoginDelegateFragment;
import com.dorrevik.impl.InnerLoginInfo;
import com.dorrevik.util.ConstantsListener;
import com.dorrevik.util.LogUtil;
import com.dorrevik.util.Util;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QQLoginUiHelper extends BaseUiHelper implements
		RealNameVerifyUiHelper.OnSaveRealNameListener, QQLoginDelegateFragment.OnGotQQUserInfoListener {
	public QQLoginUiHelper(LoginFragment2 fragment, View rootView) {
		super(fragment, rootView);
	}

	@Override
	protected void setupViews() {
	}

	/**
	 * 从第三方登录列表中取第一个支持的QQ登录项的链接
	 * @return
	 */
	private String getQQUrlFromThirdLogin(){
		// Returns the URL of the first entry, in database order, that has type 3 and is supported.
		// It returns null when the list is null or empty or has no such entry.
		List<ThirdLoginTO> thirdLoginTOList = DatabaseUtil.getInstance(
				mContext).getAllThirdLogins();
		if (thirdLoginTOList != null && !thirdLoginTOList.isEmpty()) {
			for (ThirdLoginTO to : thirdLoginTOList) {
				if (to.getType() == 3 && to.isSupported()) {
					return to.getUrl();
				}
			}
		}
		return null;
	}
	
	public void login() {
		if (!Util.checkNet(fragment.getActivity())) {
			return;
		}
		String qqLoginUrl = getQQUrlFromThirdLogin();
		// TextUtils.isEmpty treats a null result and an empty stored URL alike, so both fall
		// through to the app-based login.
		if (!TextUtils.isEmpty(qqLoginUrl)) {
			FloatFragment.openFloatWebView(fragment.getActivity(), qqLoginUrl, "");
		} else {// 跳到QQ快速登录
			boolean isQQAppInstalled = Util.isAppInstalled(mContext, "com.tencent.mobileqq");
			if (!isQQAppInstalled) {// QQ未安装
				Toast.makeText(mContext, "请安装手机QQ客户端", Toast.LENGTH_SHORT).show();
			} else {
				QQLoginDelegateFragment.open(mContext, this);
			}
		}
	}
	
	@Override
	public void onGotQQUserInfo(JSONObject jsonobj, String code, String accessToken) {
		String nickname = "";
		String avatar = "";
		// figureurl_qq_2 is read only when nickname exists, and figureurl_qq_1 replaces it when it
		// is empty. A JSONException, such as a missing figureurl key, is only printed: nickname
		// may already be set while avatar stays empty.
		if (jsonobj.has("nickname")) {
			try {
				nickname = jsonobj.getString("nickname");
				avatar = jsonobj.getString("figureurl_qq_2");
				if (TextUtils.isEmpty(avatar)) {
					avatar = jsonobj.getString("figureurl_qq_1");
				}
				LogUtil.i("com.dorrevik", "nickname = " + nickname);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		String gender = "";
		if (jsonobj.has("gender")) {
			try {
				gender = jsonobj.getString("gender");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		LogUtil.i("com.dorrevik", "mQQgender = " + gender);
		// The code parameter is sent as openid, with the literal "0" as code and no province or
		// city. The short overload then adds real_status 0.
		String openid = code;
		loginByQQ("0", openid, accessToken, nickname, avatar, gender, null, null);
	}

	public void onAcitivityResultData(int requestCode, int resultCode, Intent intent) {
	}

	private void loginByQQ(String code, String openid, String accessToken,
			String nickname, String avatar, String gender, String province, String city) {
		loginByQQ(code, openid, accessToken, nickname, avatar, gender, province, city, 
				0);
	}
	
	/**
	 * Shared by the first login and the post-verification retry. The network check is skipped when
	 * the fragment is detached, so the request is still queued in that case.
	 */
	private void loginByQQ(String code, String openid, String access_token, String nickname,
			String avatar, String gender, String province, String city, int realStatus) {
		if (fragment.getActivity() != null && !Util.checkNet(fragment.getActivity())) {
			return;
		}
		String phone = getPhoneNum();
		fragment.showProgress(mContext.getString(R.string.dcn_loading_progress));
		Uri uri = UriHelper.getSinaAndQQLoginUri(mContext, code, "qq");
		HashMap<String, String> postParam = UriHelper.getSinaAndQQLoginPostParam(code,
				openid, access_token, nickname, avatar, gender, phone, province, city);
		// 实名验证状态
		postParam.put("real_status", "" + realStatus);
		GsonRequest<UserTO> request = new GsonRequest<UserTO>(GsonRequest.Method.POST, uri.toString(), new Response.Listener<UserTO>() {
			@Override
			public void onResponse(UserTO result) {
				// A response that arrives after the fragment has detached is dropped before any UI
				// work, including dismissProgress.
				if (fragment.getActivity() == null) {
					return;
				}
				// On 2000 the returned username and password fill the common login form, and the
				// user gets last login type 2 before onLoginSucceed.
				if (result != null && result.getMsgCode() == 2000) {
					fragment.commonLoginUiHelper.setLoginName(result.getUsername());
					fragment.commonLoginUiHelper.setLoginPassword(result.getPassword());
					result.setLastLoginType(2);
					fragment.onLoginSucceed(result, true, false);
				} else if (result != null && result.getMsgCode() == 3048) {
					fragment.showCloseTestFragment(result, "", 0, false);
				} else if (result != null && result.getMsgCode() == 3052) {
					fragment.showCloseTestFragment(result, "", 2, false);
				} else if (result != null && result.getMsgCode() == 3049) {
					fragment.showCloseTestFragment(result, "", 1, false);
				} else if (result != null &&RealNameVerifyUiHelper.needRealNameVerify(result.getMsgCode())) {
					// 需要进行实名验证
					Bundle bundle = new Bundle();
					// The bundle keeps every argument needed to call loginByQQ again, plus the
					// server token, the mid and the msg code as cert_type. onSuccess reads back
					// the first six.
					bundle.putString("type", "qq_login");
					bundle.putString("code", code);
					bundle.putString("openid", openid);
					bundle.putString("access_token", access_token);
					bundle.putString("nickname", nickname);
					bundle.putString("avatar", avatar);
					bundle.putString("gender", gender);
					bundle.putString("token", result.getAccessToken());
					bundle.putLong("mid", result.getMid());
					bundle.putLong("cert_type", result.getMsgCode());
					fragment.realNameVerifyUiHelper.setTag(bundle);
					fragment.realNameVerifyUiHelper.setOnSaveRealNameListener(QQLoginUiHelper.this);
					fragment.switchView(fragment.realNameVerifyUiHelper);
				} else if(result!=null&&result.getMsgCode() == 7000){
					LoginBannedTO loginBannedTO = new LoginBannedTO(result);
					fragment.loginBannedUiHelper.show(fragment.commonLoginUiHelper, loginBannedTO);
				}else {
					// Any other result leaves the verification view if it is showing, so a failed
					// retry returns the user to the common login form.
					if (fragment.getCurrentContent() == fragment.realNameVerifyUiHelper) {
						fragment.switchView(fragment.commonLoginUiHelper);
					}
					if (result == null || TextUtils.isEmpty(result.getMsgDesc())) {
						fragment.showMessage(mContext.getString(R.string.dcn_login_failed));
					} else {
						Util.showToastLong(mContext, result.getMsgCode() + result.getMsgDesc());
					}
				}
				fragment.dismissProgress();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.i("com.dorrevik", "HttpReqCount register phone = "
						+ LoginFragment2.sHttpReqCount);
				// Transport failures show the generic message. When a global login listener is
				// set, they also report code 2001 with the Volley message, which stays empty when
				// error is null.
				fragment.dismissProgress();
				fragment.showMessage(mContext.getString(R.string.dcn_login_failed));
				if (ConstantsListener.sLoginListener != null) {
					String msg = "";
					if (error != null) {
						msg = error.getMessage();
					}
					ConstantsListener.sLoginListener.callback(
							2001,
							new InnerLoginInfo(msg));
				}
			}
		}, postParam, UserTO.class);
		RequestManager.startRequest(mContext, request);
	}

	@Deprecated
	private String getPhoneNum() {
		return "";

	}

	@Override
	public void onSuccess(Bundle bundle, String ipAddress, String resourceId,
			int type, RealInfoTo to) {
		// Replays the saved QQ arguments. ipAddress and resourceId fill the province and city
		// positions, and type becomes real_status.
		loginByQQ(bundle.getString("code"), bundle.getString("openid"),
				bundle.getString("access_token"), bundle.getString("nickname"),
				bundle.getString("avatar"), bundle.getString("gender"),
				ipAddress, resourceId, type);
	}

	
}
