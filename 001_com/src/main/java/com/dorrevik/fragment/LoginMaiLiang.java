/*
 * Runs an automatic login in a fixed order: a startup ad, then system notices, then a login
 * request built from the default stored account, then real-name, anti-addiction and privacy
 * checks. The chain starts in the constructor, and each stage calls the next through callbacks:
 * the ad callback loads notices, and the notice-completion listener starts autoLogin. A Handler
 * built from mCallback shows notices, fires the 20-second login timeout and replays failed
 * requests. The outcome goes to ConstantsListener.sLoginListener, with 2000 on success and 2001 on
 * failure.
 */
package com.dorrevik.fragment;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dorrevik.R;
import com.dorrevik.android.volley.Response;
import com.dorrevik.android.volley.VolleyError;
import com.dorrevik.data.UriHelper;
import com.dorrevik.data.request.GsonRequest;
import com.dorrevik.data.request.RequestManager;
import com.dorrevik.data.to.AnnouncementListTO;
import com.dorrevik.data.to.LoginBannedTO;
import com.dorrevik.data.to.MaiLiangAppSettingInfo;
import com.dorrevik.data.to.MessageTO;
import com.dorrevik.data.to.RealInfoTo;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.dialog.SystemNoticeDialog;
import com.dorrevik.fragment.helper.AntiAddictionHelper;
import com.dorrevik.impl.CallbackListener;
import com.dorrevik.impl.ContextHelper;
import com.dorrevik.impl.InnerLoginInfo;
import com.dorrevik.plugin.EventLoggerPluginManager;
import com.dorrevik.service.PollingService;
import com.dorrevik.util.AccountUmid;
import com.dorrevik.util.ConstantsFile;
import com.dorrevik.util.ConstantsListener;
import com.dorrevik.util.LogUtil;
import com.dorrevik.util.PollingUtils;
import com.dorrevik.util.RetentionUtil;
import com.dorrevik.util.StatUtil;
import com.dorrevik.util.Util;

import java.util.List;

/**
 * 自动登录流程：开机广告、公告、自动登录
 */
public class LoginMaiLiang {

	/**
	 * Static, so the anonymous request listeners read it as LoginMaiLiang.activity; each of them
	 * returns early when it is null.
	 */
	private static Activity activity;
	private List<UserTO> mUsers;
	private Handler mHandler;
	private static final String TAG = "dorrevik.login";
	private static final int HTTP_REQ_MAX_NUM = 3;
	/**
	 * Static, so the retry count is shared by every instance; it is reset to 0 on any response and
	 * after the final failure.
	 */
	private static int sHttpReqCount = 0;
	private String encryptionParam;
	private String autoLoginParam;
	/**
	 * In milliseconds; autoLogin schedules message 100025 with this delay, and a response or retry
	 * removes it.
	 */
	private static final int HTTP_REQ_TIMEOUT = 20000;
	// 登录联网中
	private boolean sIsLogining = false;
	//是否弹出隐私协议授权弹窗   true-强制弹窗    默认false
	public static boolean isOpenPrivacy = false;
	
	/**
	 * Building an instance starts the whole flow at once through init, so there is no separate
	 * start call.
	 */
	public LoginMaiLiang(Activity activity) {
		this.activity = activity;
		init();
	}
	

	private void init() {
		// Registered as the notice dialog's completion listener, so that closing the notices
		// continues into autoLogin.
		SystemNoticeDialog.showCompleteListener = onShowCompleteListener;
		MaiLiangAppSettingInfo settingInfo = Util.getMaiLiangAppSettingInfo(activity);
		if (settingInfo != null) {
			int secretPop = settingInfo.getSecretPop();
			// Only the value 1 changes anything here, and init only ever sets isOpenPrivacy to
			// true, never back to false.
			if (secretPop == 1) {
				//强制弹窗
				isOpenPrivacy = true;
			}
		}
		mHandler = new Handler(mCallback);
		mUsers = DatabaseUtil.getInstance(activity).getAllUserList();
		// The encrypted credential is taken only when stored users exist and
		// UriHelper.hasValidImei() holds; otherwise encryptionParam stays null.
		if (mUsers.size() > 0) {
			UserTO user = getDefaultUser(mUsers);
			// 用户的登录信息
			if (UriHelper.hasValidImei()) {
				encryptionParam = user.getEncryptedStr();
			}
		}
		// Turns a null or empty credential into "", so the login URL is always built from a
		// non-null string at first.
		if (TextUtils.isEmpty(encryptionParam)) {
			autoLoginParam = "";
		}else{
			autoLoginParam =encryptionParam;
		}
		showAd();
	}
	
	/**
	 * 显示开机广告
	 */
	private void showAd() {
		CallbackListener<String> listener = new CallbackListener<String>() {
			
			@Override
			public void callback(int code, String data) {
				loadAnn();
			}
		};
		// With the init flag off, the ad is skipped and the listener is called directly, so
		// loadAnn still runs.
		if (ConstantsFile.isInitIn) {
			Util.showAdv(activity, 1, listener);
		} else {
			listener.callback(2000, "");
		}
	}
	
	private void loadAnn(){
		// Off the init path, notices are skipped and the completion listener jumps straight to
		// autoLogin.
		if (ConstantsFile.isInitIn) {
			getListAnn();
		} else {
			onShowCompleteListener.onComplete();
		}
		
	}
	
	private void getListAnn() {
		AnnouncementListTO announcementTO = Util.getAnnouncement(ContextHelper.getPluginContext(activity));
		if (announcementTO != null) {
			List<MessageTO> announcementList = announcementTO.getAnnouncementList();
			if (announcementList != null && !announcementList.isEmpty()) {
				// Posted through the Handler with a 100 ms delay, so the dialog is shown from
				// handleMessage instead of directly inside this call.
				Message msg = mHandler.obtainMessage(100023, announcementList);
				mHandler.sendMessageDelayed(msg, 100);
			} else {
				onShowCompleteListener.onComplete();
			}
		} else {
			onShowCompleteListener.onComplete();
		}
	}
	
	/**
	 * Handles three message codes: 100023 shows the notices, 100025 is the login timeout, and
	 * 100015 is a delayed retry of autoLogin.
	 */
	private Handler.Callback mCallback = new Handler.Callback() {

		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			// 显示系统公告
			if (msg.what == 100023) {
				List<MessageTO> list = (List<MessageTO>) msg.obj;
		        SystemNoticeDialog.showNoticeDialog(activity, list);
		        return true;
		    }
		
			// 登录超时
			if (msg.what == 100025) {
				// If a response or error has already cleared the flag, the timeout is stale and is
				// ignored.
				if (!sIsLogining) {
					return true;
				}
				sIsLogining = false;
				if(ConstantsListener.sLoginListener != null) {
					ConstantsListener.sLoginListener.callback(2001, new InnerLoginInfo(ContextHelper.getPluginContext(activity).getString(R.string.dcn_login_timeout_warning)));
				}
			} else if (msg.what == 100015) {
				LogUtil.i(TAG, "retry login");
				autoLogin();
			}
			return false;
		}

	};
	/**
	 * Shared end point of the notice stage. Whether notices were shown or skipped, it clears the
	 * restart flag and the init flag, then logs in.
	 */
	private SystemNoticeDialog.OnShowCompleteListener onShowCompleteListener = new SystemNoticeDialog.OnShowCompleteListener() {
		@Override
        public void onComplete() {
			Log.e(TAG,"公告显示完成");
			if (Util.getFromSharedPreferences(activity, "KEY_SP_RESTART_APP_TO_SWITCH_ACCOUNT", false)) {
				Util.sharedPreferencesSave(activity, "KEY_SP_RESTART_APP_TO_SWITCH_ACCOUNT", false);
			}
			if (ConstantsFile.isInitIn) {
				// Once cleared, a later instance in the same process skips the ad and notices and
				// goes straight to login.
				ConstantsFile.isInitIn = false;
			}
			autoLogin();
		}
	};
	
	private void autoLogin() {
		// Guards against a second request while one is in flight; the flag is set just before the
		// request is sent.
		if (sIsLogining) {
			return;
		}
		Activity activity = this.activity;
		if (activity == null) {
			return;
		}
		
		if (!Util.checkNet(activity)) {
			Toast.makeText(this.activity, "无网络...", Toast.LENGTH_SHORT).show();
			return;
		}
		sIsLogining = true;
		String loginUrl = UriHelper.loginByMaiLiang(this.activity, autoLoginParam, 0);
		GsonRequest<UserTO> request = new GsonRequest<UserTO>(GsonRequest.Method.POST, loginUrl, new Response.Listener<UserTO>() {
			@Override
			public void onResponse(final UserTO response) {
				if (LoginMaiLiang.activity == null) {
					return;
				}
				// The timeout is cancelled before the in-flight check, so a late response after a
				// timeout is dropped without a second callback.
				mHandler.removeMessages(100025);
				if(!sIsLogining) {
		 			return;
		 		}
				sHttpReqCount = 0;
				// 成功
				if(response != null && response.getMsgCode() == 2000L) {
					// Logs a register event when the server marks this as the first game login,
					// and a login event otherwise.
					if(response.getFirstLoginGame() == 1) {
						EventLoggerPluginManager.getInstance().logRegisterEvent("auto");
					} else {
						EventLoggerPluginManager.getInstance().logLoginEvent("auto");
					}
					RetentionUtil.logLogin(LoginMaiLiang.activity, response);
					//实名认证
					RealInfoTo realInfoTo = response.getRealInfo();
					if(realInfoTo != null){
						// Setting status 1 forces real-name entry, so any dialog result other than
						// 2000 ends the login with 2001.
						if(realInfoTo.getReal_result_status() == 0 && realInfoTo.getReal_setting_status() == 1){
							//未实名，强制实名
							RealNameDialog.showRealNameDialog(LoginMaiLiang.activity, response, 1 ,
									new RealNameDialog.RealNameResultCallback() {
										@Override
										public void onRealNameResult(int resultCode, RealInfoTo realInfoResult) {
											//resultCode：2000 实名通过
											if(resultCode == 2000){
												onLoginSuccess(response);
											}else{
												if(ConstantsListener.sLoginListener != null) {
													ConstantsListener.sLoginListener.callback(2001, new InnerLoginInfo("未实名认证"));
												}
											}
										}
									});
						}else if(realInfoTo.getReal_result_status() == 0 && realInfoTo.getReal_setting_status() == 2){
							//未实名，可跳过
							RealNameDialog.showRealNameDialog(LoginMaiLiang.activity, response, 2 ,
									new RealNameDialog.RealNameResultCallback() {
										// Setting status 2 lets the user skip, so both results go
										// on to onLoginSuccess.
										@Override
										public void onRealNameResult(int resultCode, RealInfoTo realInfoResult) {
											//resultCode：2000 实名通过
											if(resultCode == 2000){
												onLoginSuccess(response);
											}else{
												onLoginSuccess(response);
											}
										}
									});
						}else {
							//无需实名弹窗
							onLoginSuccess(response);
						}
					}else{
						onLoginSuccess(response);
					}
				}  else if (response != null && response.getMsgCode() == 3048L) {
					// This branch and 6031 both clear the in-flight flag and report the server's
					// message with 2001.
					Log.e(TAG, "封测");
					sIsLogining = false;
					if(ConstantsListener.sLoginListener != null) {
						ConstantsListener.sLoginListener.callback(2001, new InnerLoginInfo(response.getMsgDesc()));
					}
	 			} else if (response != null && response.getMsgCode() == 6031L) {
	 				if(!TextUtils.isEmpty(response.getSecurityPhone())) {
	 					Log.e(TAG, "设备登录保护");
					
	 				}
					sIsLogining = false;
					if(ConstantsListener.sLoginListener != null) {
						ConstantsListener.sLoginListener.callback(2001, new InnerLoginInfo(response.getMsgDesc()));
					}
	 			} else if (response != null && response.getMsgCode() == 7000L){
	 				Log.e(TAG, "封停");
					LoginBannedTO loginBannedTO = new LoginBannedTO(response);
					AccountBannedDialog.showAccountBannedDialog(LoginMaiLiang.activity, loginBannedTO);
				} else {
					if (response != null && !TextUtils.isEmpty(response.getMsgDesc())) {
						Util.showToast(LoginMaiLiang.activity, response.getMsgDesc());
					} else {
						Util.showToast(LoginMaiLiang.activity, ContextHelper.getPluginContext(LoginMaiLiang.activity).getString(R.string.dcn_login_failed));
					}
					// Drops the stored credential, so a later autoLogin call sends null as the
					// login parameter.
					encryptionParam = null;
					autoLoginParam = null;
					if(ConstantsListener.sLoginListener != null) {
						String errorMessage = response != null ? response.getMsgDesc() : "未知错误";
						ConstantsListener.sLoginListener.callback(2001, new InnerLoginInfo(errorMessage));
					}
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (LoginMaiLiang.activity == null) {
					return;
				}
				if (!sIsLogining) {
					return;
				}
				LogUtil.i(TAG, "mLoginReqCount enter = " + sHttpReqCount);
				// Retries while the count is below 3, each after 3000 ms. For example, failures at
				// counts 0, 1 and 2 each schedule a retry, and a failure at count 3 reports 2001,
				// so there are at most four attempts. Clearing the flag lets the retried autoLogin
				// pass its guard.
				if (sHttpReqCount < HTTP_REQ_MAX_NUM) {
					sIsLogining = false;
					sHttpReqCount++;
					mHandler.sendEmptyMessageDelayed(100015, 3000);
					mHandler.removeMessages(100025);
				} else {
					sHttpReqCount = 0;
					Toast.makeText(LoginMaiLiang.activity, "很抱歉，登录失败…", Toast.LENGTH_SHORT).show();
					if(ConstantsListener.sLoginListener != null) {
						String errorMessage = error != null ? error.getMessage() : "";
						ConstantsListener.sLoginListener.callback(2001, new InnerLoginInfo(errorMessage));
					}
					sIsLogining = false;
				}
			}
		}, null, UserTO.class);
		RequestManager.startRequest(activity, request);
		// Scheduled after the request is queued; if neither listener removes it within 20000 ms,
		// handleMessage reports the timeout.
		mHandler.sendEmptyMessageDelayed(100025, HTTP_REQ_TIMEOUT);
	}

	
	
	private void toast(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
    }
	
	//登录成功，继续防沉迷检查
	private void onLoginSuccess(final UserTO response) {
		// Only resultCode 2000 from the anti-addiction check continues to the privacy and save
		// steps.
		AntiAddictionHelper.checkLogin(activity, response, new AntiAddictionHelper.CheckLoginListener() {
			@Override
			public void onCheckLogin(int resultCode, String resultDesc) {
				if(resultCode == 2000) {
					onAntiAddictionPassed(response);
				} else if(ConstantsListener.sLoginListener != null) {
					ConstantsListener.sLoginListener.callback(2001, new InnerLoginInfo(resultDesc));
				}
			}
		});
	}

	private void onAntiAddictionPassed(final UserTO response) {
		//获取本地用户缓存信息
		int isShow = DatabaseUtil.getInstance(activity).getShowPrivacyByMid(String.valueOf(response.getMid()));
		Log.e(TAG, "isShow：" + isShow + ", isOPenPrivacy=" + isOpenPrivacy);
		// A stored value of 1 means the user agreed before; any other value is treated as 0, which
		// lets the agreement dialog show when isOpenPrivacy is set.
		if (isShow == 1){
			//已经点击过--》已同意协议
			response.setShowPrivacy(1);
		}else{
			//未点击 or 拒绝
			response.setShowPrivacy(0);
		}

		final Runnable loginSuccess = new Runnable() {
			@Override
			public void run() {
				//本地
				response.setLastLoginTime(System.currentTimeMillis());
				DatabaseUtil.getInstance(activity).saveUser(response);
				//全局
				LoginFragment2.sIsLogined = true;
				Util.saveUser(activity, response);
				// The stored interval defaults to 30 and is multiplied by 60, so the default
				// passes 1800 to startPollingService.
				int interval = Util.getFromSharedPreferences("dj_key_fqcy_msg", activity, 30);
				//启动消息轮询服务
				PollingUtils.startPollingService(activity, interval*60,
						PollingService.class, "action.dorrevik.polling.service");
				// 启动在线时长统计
				StatUtil.startOnlineLog(activity);

				// The game is notified 2000 ms after the local save, the global save and the
				// service start, with code 2000 and the umid, token and bind info.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						//通知游戏
						if (ConstantsListener.sLoginListener != null) {
							//返回给游戏方
							InnerLoginInfo loginInfo = new InnerLoginInfo(AccountUmid.getUmid(response),//umid
									"",
									"",
									response.getAccessToken(),  //access token
									response.getCheckTokenUrl(),
									response.getThirdBindInfo());
							ConstantsListener.sLoginListener.callback(2000,loginInfo);
						}
					}
				},2000);
			}
		};

		//需要时弹出隐私协议
		if (isShow == 0 && isOpenPrivacy) {
			ReminderDialog.showReminderDialog(activity, response, new ReminderDialog.ReminderDialogCallback() {
				@Override
				public void onResult(int result) {
					// Only result 200 counts as agreement; any other result reports 2001 and skips
					// saving the user.
					if (result != 200) {
						if (ConstantsListener.sLoginListener != null) {
							ConstantsListener.sLoginListener.callback(2001, new InnerLoginInfo("拒绝《用户服务协议》和《隐私政策》"));
						}
						return;
					}
					//同意协议
					response.setShowPrivacy(1);
					loginSuccess.run();
				}
			});
		}else {
			loginSuccess.run();
		}
	}

	//默认登陆的用户
	private UserTO getDefaultUser(List<UserTO> users) {
		UserTO defaultUser = null;
		if (users != null && users.size() > 0) {
			// Reads the saved default account mid, using -1 when none is stored. If no user has a
			// matching mid, the first stored user is used; for example, a saved mid of 42 that is
			// absent from the list gives mUsers.get(0).
			long defaultMid = Util.getFromSharedPreferences("dj__default_account", this.activity, -1L);
			if (defaultMid > 0) {
				for (UserTO user : mUsers) {
					if (user.getMid() == defaultMid) {
						defaultUser = user;
						break;
					}
				}
			}
			if (defaultUser == null) {
				defaultUser = mUsers.get(0);
			}
		}
		return defaultUser;
	}
	
}
