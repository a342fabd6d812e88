/*
 * Bridges the game-facing SDK interface onto the Dorrevik SDK through a lazily created singleton
 * that reads gp_pid from manifest meta-data. initSdk reports success at once and registers a
 * logout listener. login opens the Dorrevik dialog and, on success, stores token, username and
 * umid in mDataMap before passing them to loginSimulation. buy takes order_sign from payJsonExt
 * and the role id and name from the player info that uploadPlayerInfo caches. Dorrevik status
 * codes 2000, 2001 and 2002 are translated into observer codes, and a logout raised inside
 * Dorrevik is reported either at once or on the next onResume.
 */
package com.veltevio.sdk.dangle;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dorrevik.impl.CallbackListener;
import com.dorrevik.impl.Dorrevik;
import com.dorrevik.impl.InnerLoginInfo;
import com.dorrevik.impl.LogoutListener;
import com.dorrevik.impl.ResultListener;
import com.veltevio.sdk.access.GPSDKGamePayment;
import com.veltevio.sdk.access.GPSDKPlayerInfo;
import com.veltevio.sdk.access.IGPExitObsv;
import com.veltevio.sdk.access.IGPOpenCertWindowObsv;
import com.veltevio.sdk.access.IGPPayObsv;
import com.veltevio.sdk.access.IGPQueryCertInfoObsv;
import com.veltevio.sdk.access.IGPSDKInitObsv;
import com.veltevio.sdk.access.IGPUploadPlayerInfoObsv;
import com.veltevio.sdk.access.IGPUserObsv;
import com.veltevio.sdk.bridge.IBridgeApi;
import com.veltevio.sdk.util.ManifestUtils;
import com.veltevio.sdk.util.ToastUtils;

import org.json.JSONObject;

public class DangLeApi extends IBridgeApi {

	private static DangLeApi sInstance;

	/**
	 * Double-checked locking: the outer null test skips the lock once the instance exists, and the
	 * inner test stops two threads that both passed the outer test from each creating one.
	 */
	public static DangLeApi getInstance() {
		if (sInstance == null) {
			synchronized (DangLeApi.class) {
				if (sInstance == null) {
					sInstance = new DangLeApi();
				}
			}
		}
		return sInstance;
	}

	private DangLeApi() {
		super();
		// Without manifest meta-data, gp_pid keeps its inherited value; if the key is absent,
		// Bundle.getInt yields 0.
		Bundle metaData = ManifestUtils.getManifestMetaData();
		if (metaData != null) {
			gp_pid = metaData.getInt("gp_pid");
		}
	}
	@Override
	public void initSdk(Context context, String appId, String appKey, IGPSDKInitObsv listener) {
		Dorrevik.getInstance();
		// Success is reported without waiting on Dorrevik; the flag then enables forwarding of
		// resume and pause.
		notifyGuopanInitObsv(listener, 0);
		mIsInitThirdSdkSuccess = true;

		Dorrevik.getInstance().setLogoutListener(new LogoutListener() {

			@Override
			public void onLogoutSuccess() {
				mIsThirdSdkInnerLogout = true;
				// Notify right away only when the main activity is in front; otherwise onResume does it
				if (getActivity().getClass().getCanonicalName().equals(ManifestUtils.getManifestMetaData().getString("MAIN_ACTIVITY_NAME"))) {
					// The flag was just set, so this test passes here; clearing it before
					// notifying keeps onResume from reporting the same logout a second time.
					if (mIsThirdSdkInnerLogout) {
						mIsThirdSdkInnerLogout = false;
						notifySDKLogoutSuccess();
					}
				}
			}

			@Override
			public void onLogoutError(String arg0) {
			}
		});
	}

	@Override
	public void login(Activity activity, final IGPUserObsv listener) {
		// The dialog is shown on getActivity(), not on the activity argument.
		Dorrevik.getInstance().openLoginDialog(getActivity(), new CallbackListener<InnerLoginInfo>() {

			@Override
			public void callback(int status, InnerLoginInfo loginInfo) {
				// Status 2000 with info means success; 2001 and 2002 both report code 1; any other
				// status, or a null loginInfo, gives the listener no callback.
				if (status == 2000 && loginInfo != null) {
					mDataMap.put("3rd_loginkey", loginInfo.getToken()); // 这个key和值是第三方sdk登陆成功后拿到的
					mDataMap.put("3rd_username", loginInfo.getUserName()); // 这个key和值是第三方sdk登陆成功后拿到的
					mDataMap.put("3rd_uin", loginInfo.getUmid()); // 这个key和值是第三方sdk登陆成功后拿到的
					Log.i("IBridgeApi", "第三方sdk登录成功");
					// Values are read back from mDataMap, so the uin, username and token just
					// stored go to loginSimulation together with gp_pid.
					loginSimulation(mDataMap.get("3rd_uin"), mDataMap.get("3rd_username"), mDataMap.get("3rd_loginkey"), gp_pid, null, listener);
				} else if (status == 2001 && loginInfo != null) {
					notifyGuopanUserObsv(listener, 1);
				} else if (status == 2002 && loginInfo != null) {
					notifyGuopanUserObsv(listener, 1);
				}
			}

		});
	}

	@Override
	public void reLogin(Context context, IGPUserObsv listener) {
		logout();
		login(context, listener);
	}

	@Override
	public void uploadPlayerInfo(GPSDKPlayerInfo info, IGPUploadPlayerInfoObsv listener) {
		super.uploadPlayerInfo(info, listener);
		// Cached so that buy can take the role id and nickname from it.
		mGPSDKPlayerInfo = info;
		// Role data is sent with timestamps one second and half a second before now and a constant
		// 1; the observer gets 0 whatever result holds.
		Dorrevik.getInstance().submitGameRoleData(info.mServerId, info.mServerName, info.mPlayerId, info.mPlayerNickName, System.currentTimeMillis() - 1000,
				System.currentTimeMillis() - 500, info.mGameLevel, 1, new ResultListener() {

					@Override
					public void onResult(Object result) {
						Log.i("IBridgeApi", "submitGameRoleData onResult: " + result);
						notifyGuopanUploadInfoObsv(listener, 0);
					}
				});
	}
	@Override
	public void buy(GPSDKGamePayment payment, final IGPPayObsv listener) {
		JSONObject payJson = null;
		String orderSign = "";
		try {
			// A payJsonExt that fails to parse or lacks "order_sign" throws, which is reported as
			// 1000 with a toast.
			payJson = new JSONObject(payJsonExt);
			orderSign = payJson.getString("order_sign");
		} catch (Exception e) {
			notifyGuopanPayObsv(listener, 1000);
			ToastUtils.show("支付签名出错");
			return;
		}

		// An order_sign that is present but empty is rejected the same way.
		if(TextUtils.isEmpty(orderSign)) {
			notifyGuopanPayObsv(listener, 1000);
			ToastUtils.show("支付签名为空");
			return;
		}

		float payMoneyInYuan = getPayMoneyInYuan(payment);
		// A missing item id falls back to "1", and the token is always sent empty.
		String productId = TextUtils.isEmpty(payment.mItemId) ? "1" : payment.mItemId;
		String productName = payment.mItemName;
		String productDesc = payment.mPaymentDes;
		String orderId = payment.mSerialNumber;
		String token = "";
		String zoneId = payment.mServerId;
		String zoneName = payment.mServerName;
		String roleId = mGPSDKPlayerInfo.mPlayerId;
		String roleName = mGPSDKPlayerInfo.mPlayerNickName;
		// 支付接口调用
		Dorrevik.getInstance().openPaymentDialog(getActivity(), payMoneyInYuan,
				productId, productName, productDesc, orderId, token, zoneId, zoneName, roleId, roleName, orderSign, new CallbackListener<String>() {

					@Override
					public void callback(int status, String data) {
						// 2000 maps to 0, 2001 to 1000 and 2002 to 4; any other status leaves the
						// observer without a callback.
						if (status == 2000) {
							notifyGuopanPayObsv(listener, 0);
						} else if (status == 2001) {
							notifyGuopanPayObsv(listener, 1000);
						} else if (status == 2002) {
							notifyGuopanPayObsv(listener, 4);
						}
					}
				});
	}
	@Override
	public void exit(final IGPExitObsv listener) {
		Dorrevik.getInstance().openExitDialog(getActivity(), new CallbackListener<String>() {

			@Override
			public void callback(int status, String data) {
				// 2000 is reported as 1 and 2002 as 7; other statuses report nothing.
				if (2000 == status) {
					notifyGuopanExitObsv(listener, 1);
				} else if (2002 == status) {
					notifyGuopanExitObsv(listener, 7);
				}
			}
		});
	}
	@Override
	public void onResume(Activity activity) {
		super.onResume(activity);
		// Dorrevik receives resume and pause only after initSdk has set this flag.
		if (mIsInitThirdSdkSuccess) {
			Dorrevik.getInstance().resume(activity);
		}
		// Delivers a Dorrevik logout that happened while another activity was in front.
		if (mIsThirdSdkInnerLogout) {
			mIsThirdSdkInnerLogout = false;
			notifySDKLogoutSuccess();
		}
	}
	@Override
	public void onPause(Activity activity) {
		super.onPause(activity);
		if (mIsInitThirdSdkSuccess) {
			Dorrevik.getInstance().pause();
		}
	}

	@Override
	public void queryCertInfo(IGPQueryCertInfoObsv listener) {
		// The certification query and window use the base class defaults, and Dorrevik is not
		// involved.
		notifyDefaultQueryCerInfoObsv(listener);
	}

	@Override
	public void openCertWindow(IGPOpenCertWindowObsv listener) {
		notifyDefaultOpenCertWindowObsv(listener);
	}
	
}
