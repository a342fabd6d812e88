/*
 * Turns the redirect URL of a Weibo web login into a server sign-in. handleRedirect parses the
 * query and fragment parameters into a Bundle and, on msg_code 2000, hands the user fields to
 * loginWithWeibo, which posts them through loginWithWeiboStatus with real_status 0. The response
 * listener routes by result code to success, real-name verification, the certification page, the
 * banned page or an error toast. When the certification page finishes it calls onResult, which
 * rebuilds the request from the bundle saved here and posts it again.
 */
package com.dorrevik.fragment.login;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dorrevik.R;
import com.dorrevik.android.volley.Response;
import com.dorrevik.android.volley.VolleyError;
import com.dorrevik.data.ApiUrls;
import com.dorrevik.data.request.JsonRequest;
import com.dorrevik.data.request.RequestQueueHolder;
import com.dorrevik.data.to.LoginBannedTO;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.fragment.LoginFragment2;
import com.dorrevik.sdk.LoginInfo2;
import com.dorrevik.util.LogUtil;
import com.dorrevik.util.SdkState;
import com.dorrevik.util.SdkUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Map;

public class WeiboLoginHandler extends BaseFragmentPage implements CertificationPage.ResultListener2 {

	public WeiboLoginHandler(LoginFragment2 fragment, View local) {
		super(fragment, local);
	}

	@Override
	protected void onInit() {
	}
	

	/**
	 * Only a msg_code of exactly 2000 leads to a login; a missing code keeps -1 and counts as
	 * failure, with nothing shown to the user.
	 */
	public void handleRedirect(String url) {

		Bundle bundle = parseRedirectUrl(url);

		String strMsgCode = bundle.getString("msg_code");
		long msgcode = -1;
		if (!TextUtils.isEmpty(strMsgCode)) {
			msgcode = Integer.valueOf(strMsgCode);
		}
		if (msgcode != 2000) {
			// 登录失败。
		} else {
			String nick = bundle.getString("nick");
			String avatar = bundle.getString("avatar");
			String gender = bundle.getString("gender");
			String openid = bundle.getString("openid");
			String accessToken = bundle.getString("access_token");
			LogUtil.logError("nick = " + nick + " gender = " + gender + " openid = " + openid);
			// Passes "0" as the code and null area and reguid on this first attempt.
			loginWithWeibo("0", openid, accessToken, nick, avatar, gender,
					null, null);

		}

	}

	/**
	 * Swaps the custom scheme for http so java.net.URL, which rejects unknown protocols, can parse
	 * it. Fragment parameters are merged after query parameters and overwrite keys of the same
	 * name; a URL that still fails yields an empty Bundle.
	 */
	private Bundle parseRedirectUrl(String url) {
		String newUrl = url.replace("weiboconnect", "http");
		try {
			URL turl = new URL(newUrl);
			Bundle bundle = parseQueryString(turl.getQuery());
			bundle.putAll(parseQueryString(turl.getRef()));
			return bundle;
		} catch (MalformedURLException e) {
			// Ignore
		}
		return new Bundle();
	}

	/**
	 * Splits on & and then =, URL-decoding name and value: "a=1&b" gives a="1" and b="". A later
	 * duplicate name replaces an earlier one, and text after a second = in a pair is dropped.
	 */
	private Bundle parseQueryString(String q) {
		Bundle params = new Bundle();
		if (q == null) {
			return params;
		}
		for (String currParam : q.split("&")) {
			String[] param = currParam.split("=");
			params.putString(URLDecoder.decode(param[0]),
					param.length > 1 ? URLDecoder.decode(param[1]) : "");
		}
		return params;
	}

	public void loginWithWeibo(String code, String openid, String accessToken,
			final String nickname, final String avatar, final String gender,
			String area, String reguid) {
		loginWithWeiboStatus(code, openid, accessToken, nickname, avatar, gender, area, reguid, 0);

	}
	
	public void loginWithWeiboStatus(String code, String openid, String accessToken,
			final String nickname, final String avatar, final String gender,
			String area, String reguid, final int weiboRealnameStatus) {
		// Returns before showing progress or sending anything when SdkUtils.checkNetworkToast
		// reports no network.
		if (!SdkUtils.checkNetworkToast(context)) {
			return;
		}
		String token = getPlaceholderToken();
		// Hidden again by the response listener after every branch, or by the error listener.
		fragment.showProgress(context.getString(R.string.dcn_loading_progress));
		Uri uri = ApiUrls.buildOauthCallbackUrl(context, code, "sina");
		final String avatarStr = avatar;
		final String openidStr = openid;
		final String codeStr = code;
		final String accessTokenStr = accessToken;
		final String nicknameStr = nickname;
		final String genderStr = gender;

		Map<String, String> params = ApiUrls.buildThirdPartyLoginParams(code, openid, accessToken, nickname, avatar, gender, token, area ,reguid);
		// Carries the level passed in: 0 on a first attempt, the certification page's level on a
		// retry.
		params.put("real_status", "" + weiboRealnameStatus);
		Response.Listener<UserTO> listener = new Response.Listener<UserTO>() {

			@Override
			public void onResponse(UserTO response) {
				// Skips all handling when the fragment is no longer attached to an activity.
				if (fragment.getActivity() == null) {
					return;
				}
				// Code 2000 stores the returned credentials on the login page, sets login type 3
				// and reports success.
				if (response != null && response.getCode() == 2000) {
					fragment.loginPage.setUsername(response.getUsername());
					fragment.loginPage.setPassword(response.getPassword());
					response.setLoginType(3);
					fragment.onLoginSuccess(response, true, false);
				} else if (response != null
						&& response.getCode() == 3048) {
					// 还未实名认证。跳转到实名认证页面。
					fragment.showRealNameVerify(response, "", 0, false);
				} else if (response != null
						&& response.getCode() == 3052) {
					// 还未实名认证。跳转到实名认证页面。
					fragment.showRealNameVerify(response, "", 2, false);
				} else if (response != null
						&& response.getCode() == 3049) {
					// 还未实名认证。跳转到实名认证页面。
					fragment.showRealNameVerify(response, "", 1, false);
				} else if (response != null && CertificationPage.isCertificationType(response.getCode())) {
					// 跳转到输入身份证页面，完成后重新登录。
					Bundle bundle = new Bundle();
					// Saves the arguments that onResult reads back, plus token, mid and the code
					// as cert_type from the response.
					bundle.putString("type", "weibo_login");
					bundle.putString("code", codeStr);
					bundle.putString("openid", openidStr);
					bundle.putString("access_token", accessTokenStr);
					bundle.putString("nickname", nicknameStr);
					bundle.putString("avatar", avatarStr);
					bundle.putString("gender", genderStr);
					bundle.putString("token", response.getToken());
					bundle.putLong("mid", response.getMid());
					bundle.putLong("cert_type", response.getCode());
					fragment.certificationPage.setData(bundle);
					// Registers this handler so the page's result comes back through onResult.
					fragment.certificationPage.setResultListener(WeiboLoginHandler.this);
					fragment.showPage(fragment.certificationPage);

				} else if (response != null && response.getCode() == 7000) {
					LoginBannedTO banTO = new LoginBannedTO(response);
					fragment.bannedPage.show(fragment.loginPage, banTO);
				} else {
					// Reached for a null response or any unlisted code; a failed retry leaves the
					// certification page for the login page first.
					if (fragment.getCurrentPage() == fragment.certificationPage) {
						fragment.showPage(fragment.loginPage);
					}
					if (response != null && !TextUtils.isEmpty(response.getMessage())) {
						// 提示返回的消息
						SdkUtils.showLongToast(context, response.getCode() + response.getMessage());
					} else {
						fragment.showToast(context.getString(
										R.string.dcn_login_failed));
					}
				}
				fragment.hideProgress();
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (fragment.getActivity() == null) {
					return;
				}
				// Hides progress, shows the generic failure toast and, when a global listener is
				// set, reports 2001 with the error message, or an empty string when error is null.
				fragment.hideProgress();
				fragment.showToast(context.getString(R.string.dcn_login_failed));
				if (SdkState.listeners != null) {
					String message = error != null ? error.getMessage() : "";
					SdkState.listeners.callback(2001, new LoginInfo2(message));
				}

			}
		};
		JsonRequest<UserTO> request = new JsonRequest<UserTO>(
				1, uri.toString(), listener, errorListener,
				params, UserTO.class);
		RequestQueueHolder.addRequest(context, request);
	}

	@Override
	public void onResult(Bundle b2, String realName, String sex, int level) {
		// Reads back the fields saved in the certification bundle; the page's realName, sex and
		// level go into the area, reguid and status positions.
		String code = b2.getString("code");
		String openid = b2.getString("openid");
		String accessToken = b2.getString("access_token");
		String nickname = b2.getString("nickname");
		String gender = b2.getString("gender");
		String avatar = b2.getString("avatar");
		loginWithWeiboStatus(code, openid, accessToken, nickname, avatar, gender, realName, sex, level);
	}
	
	@Deprecated
	private String getPlaceholderToken() {
		return "";
	}

}
