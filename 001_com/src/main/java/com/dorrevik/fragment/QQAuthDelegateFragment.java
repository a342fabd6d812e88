/*
 * Runs a QQ login through the Tencent SDK inside a fragment hosted by InnerSdkActivity and reports
 * the result to a static QQAuthHelper callback. open stores the callback and starts the activity;
 * onActivityCreated creates the Tencent instance if needed and starts login. Results come back
 * through onActivityResult into mQQListener, then run in sequence: initOpenidAndToken stores the
 * token and openid, getUnionId fetches the union id, and updateUserInfo fetches the profile and
 * reports success. Any failure along the way finishes the fragment and reports code 1 with a
 * message.
 */
package com.dorrevik.fragment;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dorrevik.R;
import com.dorrevik.activity.InnerSdkActivity;
import com.dorrevik.fragment.base.IDialogFragmentContainer;
import com.dorrevik.fragment.helper.QQAuthHelper;
import com.dorrevik.impl.ContextHelper;
import com.dorrevik.impl.IntentBuilder;
import com.dorrevik.plugin.PluginConfigHelper;
import com.tencent.connect.UnionInfo;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QQAuthDelegateFragment extends BaseFragment {
	private static final String TAG = "qqlogin";

	/**
	 * Static, so one Tencent instance and its session carry over to later login attempts.
	 */
	private static Tencent mTencent;
	private static QQAuthHelper.QQAuthCallback sCallback;
	private UserInfo mInfo;

	public QQAuthDelegateFragment(IDialogFragmentContainer container) {
		super(container);
	}

	public static void open(Context context, QQAuthHelper.QQAuthCallback callback) {
		// Each call replaces the callback left by an earlier call.
		sCallback = callback;

		IntentBuilder builder = IntentBuilder.create(context,
				InnerSdkActivity.class);
		builder.intent()
				.putExtra("KEY_POSITION", 26)
				.putExtra("KEY_THEME",
						R.style.dcn_float_activity)
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		builder.startActivity();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Any exception, including a null mTencent after a failed initTencent, ends in a toast,
		// finish and a failure report.
		try {
			if (mTencent == null) {
				initTencent();
			}
			// If initTencent failed, mTencent is still null. The exception is caught here, a
			// toast is shown and the failure is reported to the callback.
			mTencent.login(getActivity(), "all", mQQListener);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(mContext, "error", Toast.LENGTH_SHORT).show();
			finish();
			onAuthFailed("error");
		}
	}

	private void initTencent() {
		try {
			Context pluginContext = ContextHelper.getPluginContext(mContext);
			final PackageManager packageManager = pluginContext.getPackageManager();
			String pkgName = pluginContext.getPackageName();
			Log.d("sdkplugin", "qqlogin pkgname=" + pkgName + ", pluginContext=" + pluginContext);
			ComponentName name
					= new ComponentName(pkgName, "com.tencent.tauth.AuthActivity");
			// Both lookups have their results discarded; a missing activity entry only prints a
			// stack trace, and creation of the instance goes on anyway.
			packageManager.getActivityInfo(name, 0);
			packageManager.getActivityInfo(
					new ComponentName(pkgName, "com.tencent.connect.common.AssistActivity"), 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			String appId = PluginConfigHelper.getQQAppId(mContext);
			if (TextUtils.isEmpty(appId)) {
				appId = "YOUR_QQ_APP_ID";
			}
			mTencent = Tencent.createInstance(appId, mContext);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected int[] getRequestCodes() {
		// The request code this fragment's onActivityResult is expected to receive.
		return new int[]{11101};
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("sdkplugin", "QQAuthDelegateFragment onActivityResult reqCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + data);
		if (null == mQQListener) {
			return;
		}
		// The SDK turns the returned intent into calls on mQQListener.
		Tencent.onActivityResultData(requestCode, resultCode, data,
				mQQListener);
		// RESULT_CANCELED (0) with no data is treated as the user backing out of authorization.
		if (requestCode == 11101 && resultCode == 0 && data == null
				&& mQQListener != null) {
			// 用户取消授权
			mQQListener.onCancel();
		}
	}

	IUiListener mQQListener = new BaseUiListener() {
		@Override
		protected void doComplete(JSONObject response) {
			initOpenidAndToken(response);
		}
	};

	private abstract class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			Log.d("qqlogin", "response received = " + (response != null));
			// A null response or an empty JSON object both fail with "empty response" before
			// doComplete runs.
			if (null == response) {
				finish();
				onAuthFailed("empty response");
				return;
			}
			JSONObject jsonResponse = (JSONObject) response;
			if (null != jsonResponse && jsonResponse.length() == 0) {
				finish();
				onAuthFailed("empty response");
				return;
			}
			doComplete(jsonResponse);
		}

		protected abstract void doComplete(JSONObject values);

		@Override
		public void onError(UiError e) {
			Log.d("qqlogin", "onError = " + e.errorDetail);
			finish();
			onAuthFailed(e.errorDetail);
		}

		@Override
		public void onCancel() {
			Log.d("qqlogin", "oncancel");
			finish();
			onAuthFailed("cancel");
		}
	}

	/**
	 * Reports success in all three outcomes; a profile error or cancel only leaves the JSON
	 * argument null.
	 */
	private void updateUserInfo(final String unionId) {
		if (mTencent != null && mTencent.isSessionValid()) {
			IUiListener listener = new IUiListener() {

				@Override
				public void onError(UiError e) {
					Log.e(TAG, "updateUserInfo onError " + e.errorDetail);
					onAuthSuccess(mTencent.getAccessToken(), mTencent
							.getOpenId(), unionId, null);
					finish();
				}

				@Override
				public void onComplete(Object response) {
					onAuthSuccess(mTencent.getAccessToken(), mTencent
									.getOpenId(), unionId,
							(JSONObject) response);
					finish();
				}

				@Override
				public void onCancel() {
					Log.e(TAG, " updateUserInfo cancel");
					onAuthSuccess(mTencent.getAccessToken(), mTencent
							.getOpenId(), unionId, null);
					finish();
				}
			};
			mInfo = new UserInfo(mContext, mTencent.getQQToken());
			mInfo.getUserInfo(listener);

		}

	}

	private void initOpenidAndToken(JSONObject jsonObject) {
		try {
			// getString throws if a key is missing, so a missing field and an empty one both end
			// in "doCompleteError".
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			String openId = jsonObject.getString("openid");
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
					&& !TextUtils.isEmpty(openId)) {
				mTencent.setAccessToken(token, expires);
				mTencent.setOpenId(openId);
				getUnionId();
			} else {
				finish();
				onAuthFailed("doCompleteError");
			}
		} catch (Exception e) {
			finish();
			onAuthFailed("doCompleteError");
		}

	}

	private void getUnionId() {
		// Needs the session set up by initOpenidAndToken; without a valid session the login fails
		// with "qq not auth".
		if (mTencent != null && mTencent.isSessionValid()) {
			IUiListener listener = new IUiListener() {

				@Override
				public void onError(UiError e) {
					finish();
					onAuthFailed("getUnionId error");
				}

				@Override
				public void onComplete(Object response) {
					if (response != null) {
						JSONObject json = (JSONObject) response;
						try {
							String unionid = json
									.getString("unionid");
							updateUserInfo(unionid);
						} catch (Exception e) {
							finish();
							onAuthFailed("no unionId");
						}

					} else {
						finish();
						onAuthFailed("getUnionId empty response");
					}
				}

				@Override
				public void onCancel() {
					finish();
					onAuthFailed("getUnionId cancel");
				}
			};
			UnionInfo unionInfo = new UnionInfo(getActivity(),
					mTencent.getQQToken());
			unionInfo.getUnionId(listener);
		} else {
			finish();
			onAuthFailed("qq not auth");
		}

	}

	private void onAuthSuccess(String token, String openId, String unionId,
							   JSONObject jsonObject) {
		// Code 0 with an empty message means success; onAuthFailed uses code 1 and empty strings.
		sCallback.onAuthResult(0, "", token, openId, unionId, jsonObject);
	}

	private void onAuthFailed(String message) {
		System.out.println("dbg--onAuthFailed " + message);
		sCallback.onAuthResult(1, message, "", "", "", null);
	}
}
