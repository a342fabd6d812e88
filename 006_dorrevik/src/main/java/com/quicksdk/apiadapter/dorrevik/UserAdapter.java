/*
 * Connects QuickSDK's user interface to the Dorrevik channel SDK. Login opens the channel dialog
 * and registers this object as both the login callback and the logout listener. callback turns a
 * channel result into a UserInfo, which Connect verifies before QuickSDK's login notifier is told,
 * and the verified result also sets age and real-name flags on ExtendAdapter. A logout success
 * clears the cached user and reports to QuickSDK's logout notifier one second later on the UI
 * thread of the activity saved by login. setGameRoleInfo forwards role data to the channel, and a
 * single instance is shared through getInstance.
 */
package com.quicksdk.apiadapter.dorrevik;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.dorrevik.impl.CallbackListener;
import com.dorrevik.impl.Dorrevik;
import com.dorrevik.impl.InnerLoginInfo;
import com.dorrevik.impl.LogoutListener;
import com.dorrevik.impl.ResultListener;
import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.IUserAdapter;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.ex.ExCollector;
import com.quicksdk.ex.ExNode;
import com.quicksdk.ex.ExUtils;
import com.quicksdk.net.Connect;
import com.quicksdk.notifier.LoginNotifier;

import java.util.Timer;
import java.util.TimerTask;

public class UserAdapter implements IUserAdapter, CallbackListener<InnerLoginInfo>, LogoutListener{
	
	private final String TAG = ActivityAdapter.TAG;
	
	/**
	 * Holds the channel umid from the last successful channel login; onLogoutSuccess clears
	 * userInfo but leaves this value as it is.
	 */
	private String mUid;
	private Activity mActivity;
    /**
     * Static, so it is shared across the class; it is null before the first successful login and
     * after a logout success, and getUserInfo returns it as is.
     */
    private static UserInfo userInfo = null;
    
    public String getUid() {
    	return mUid;
	}
	
	@Override
	public void login(Activity activity) {
		Log.d(TAG, "login");
		mActivity = activity;
		
		try {
			// The listener is registered before the dialog opens, so a logout started from the
			// channel side reaches onLogoutError or onLogoutSuccess here.
			Dorrevik.getInstance().setLogoutListener(this);
			Dorrevik.getInstance().openLoginDialog(activity, this);
		} catch (Exception ex) {
			
			Log.e(TAG, "login Exception = " + ex.toString());
			ExUtils.printThrowableInfo(ex);
			ExCollector.reportError(ex, ExNode.LOGIN);
			
			// Only exceptions thrown while opening the dialog end up here; they are reported as a
			// login failure carrying the message and the full stack trace.
			if (QuickSDK.getInstance().getLoginNotifier() != null) {
				QuickSDK.getInstance().getLoginNotifier().onFailed(
						ex.getMessage(), Log.getStackTraceString(ex));
			}
		}
	}

	
	@Override
	public void callback(int status, InnerLoginInfo data) {
		Log.d(TAG, "login callback status = " + status);
		// 2000 = success, 2001 = failure, 2002 = cancelled
		if (status == 2000 && data != null) {
			Log.d(TAG, "login callback success");
			
			// The channel's umid, user name and token are cached here and sent to Connect, which
			// verifies them before QuickSDK is told of success.
			userInfo = new UserInfo();
			userInfo.setUID(data.getUmid());
			userInfo.setUserName(data.getUserName());
			userInfo.setToken(data.getToken());
			mUid = data.getUmid();
			Log.e("channel.callback.uid", "" + userInfo.getUID());
			
			Connect.getInstance().login(mActivity, userInfo,
					new LoginNotifier() {
						public void onSuccess(UserInfo user) {
							
							Log.d(TAG, "user.getUID()=======" + user.getUID());
							Log.d(TAG, "user.getUserName()=======" + user.getUserName());
							Log.d(TAG, "user.getRealName()=======" + user.getRealName());
							Log.d(TAG, "user.getAge()=======" + user.getAge());
							Log.d(TAG, "user.getExtra()=======" + user.getExtra());
							
							// The realName value "1" marks the user as adult; any other value,
							// including empty, leaves adultChannel false.
							boolean adultChannel = false;
							int ageChannel = 0;
							if(!TextUtils.isEmpty(user.getRealName()) && user.getRealName().equals("1")){
								adultChannel = true;
							}
							// The extra field is read as an age only when getAge is "1". For
							// example, extra "16" gives 16 and age "0", extra "abc" fails to parse
							// and gives 18, so age "18", and any other getAge leaves 0.
							if(!TextUtils.isEmpty(user.getExtra()) && "1".equals(user.getAge())){
								try{
									ageChannel = Integer.valueOf(user.getExtra());
								}catch(Exception e){
									ageChannel = 18;
								}
							}
							userInfo.setAge(ageChannel >= 18 ? "18" : "0");
							userInfo.setRealName(user.getRealName());
							ExtendAdapter.getInstance().setAdultChannel(adultChannel);
							ExtendAdapter.getInstance().setAgeChannel(ageChannel);
							
							// QuickSDK receives the user returned by Connect, while only age and
							// realName are copied into the cached userInfo.
							if (QuickSDK.getInstance().getLoginNotifier() != null) {
								QuickSDK.getInstance().getLoginNotifier()
										.onSuccess(user);
							}
						}

						public void onFailed(String code, String msg) {
							Log.d(TAG, "login callback fail");
							if (QuickSDK.getInstance().getLoginNotifier() != null) {
								QuickSDK.getInstance().getLoginNotifier()
										.onFailed(code, msg);
							}
						}
						@Override
						public void onCancel() {
							if (QuickSDK.getInstance().getLoginNotifier() != null) {
								QuickSDK.getInstance().getLoginNotifier()
										.onCancel();
							}
						}
					});
			
		} else if (status == 2001 && data != null) {
			Log.d(TAG, "login callback fail");
			
			
			// A channel failure passes the channel message as the first argument and the status
			// text as the detail. Any status outside 2000-2002, or a null data, sends no
			// notification at all.
			if (QuickSDK.getInstance().getLoginNotifier() != null) {
				QuickSDK.getInstance().getLoginNotifier()
						.onFailed(data.getMsg(), "status = " + status);
			}
			
		} else if (status == 2002 && data != null) {
			Log.d(TAG, "login callback cancel");

			
			if (QuickSDK.getInstance().getLoginNotifier() != null) {
				QuickSDK.getInstance().getLoginNotifier().onCancel();
			}
		}
	}

	@Override
	public void logout(Activity activity) {
		Log.d(TAG, "logout");
		
		try {
			Dorrevik.getInstance().logout(activity);
		} catch (Exception ex) {
			Log.e(TAG, "logout Exception = " + ex.toString());
			ExUtils.printThrowableInfo(ex);
			ExCollector.reportError(ex, ExNode.LOGOUT);
		}
	}
	
	/**
	 * The holder class is loaded only on the first getInstance call, so the instance is created
	 * lazily, and the JVM's class initialization makes that creation thread-safe.
	 */
	private static class AdapterHolder {
		private static UserAdapter adapter = new UserAdapter();
	}

	public static UserAdapter getInstance() {
		return AdapterHolder.adapter;
	}

	@Override
	public void onLogoutError(String msg) {
		Log.d(TAG, "onLogoutError error");
		
		if (QuickSDK.getInstance().getLogoutNotifier() != null) {
			QuickSDK.getInstance().getLogoutNotifier().onFailed(msg, "");
		}
	}

	@Override
	public void onLogoutSuccess() {
		Log.d(TAG, "onLogoutSuccess success");
		userInfo = null;
		// TimerTask runs on the timer's own thread, so the notifier call is posted to the UI
		// thread, and the timer is cancelled once it has fired so that its thread ends.
		Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
            	mActivity.runOnUiThread(new Runnable(){
            	    @Override
            	    public void run(){
            	    	if (QuickSDK.getInstance().getLogoutNotifier() != null) {
        					QuickSDK.getInstance().getLogoutNotifier().onSuccess();
        				}
            	    	timer.cancel();
            	    }                       
            	});
            }
        }, 1000);
	}

	@Override
	public void setGameRoleInfo(final Activity activity, GameRoleInfo roleInfo, final boolean createRole) {
		Log.d(TAG, "setGameRoleInfo");
		CheckGameRoleInfo.setGameRoleInfo(roleInfo);
		final long roleCTimeMillis = System.currentTimeMillis();
		// The creation time defaults to now. A 10-character value is taken as seconds and turned
		// into milliseconds, so "1700000000" becomes "1700000000000"; values of any other length
		// pass unchanged.
		String roleCTime = System.currentTimeMillis()+"";
		String tempRoleCTime = roleInfo.getRoleCreateTime();
		if(tempRoleCTime!=null && !TextUtils.isEmpty(tempRoleCTime)){
			if(tempRoleCTime.length() == 10){
				roleCTime = tempRoleCTime + "000";
			}else{
				roleCTime = tempRoleCTime;
			}
		}
		String roleLevelMTime = System.currentTimeMillis()+"";
		int eventType = 1; //上传游戏事件消息eventtype 1为进入游戏 2为创建角色
		if(createRole == true){
			eventType = 2;
		}
		Log.e("submitResult-----ServerID==" , CheckGameRoleInfo.getServerID());
		Log.e("submitResult-----ServerName==" , CheckGameRoleInfo.getServerName());
		Log.e("submitResult-----GameRoleID==" , CheckGameRoleInfo.getGameRoleID());
		Log.e("submitResult-----GameRoleName==" , CheckGameRoleInfo.getGameRoleName());
		Log.e("submitResult-----roleCTime==" , roleCTime);
		Log.e("submitResult-----roleLevelMTime==" , roleLevelMTime);
		Log.e("submitResult-----GameRoleLevel==" , CheckGameRoleInfo.getGameRoleLevel());
		Log.e("submitResult-----eventType==" , eventType + "");
		// Long.parseLong throws NumberFormatException when roleCTime is not numeric. Any exception
		// here, including one from the first submit, leads to a second submit.
		try {
			Log.e("submitGameRoleData-----roleCTime==" , roleCTime);
			Dorrevik.getInstance().submitGameRoleData(CheckGameRoleInfo.getServerID(), CheckGameRoleInfo.getServerName(),
					CheckGameRoleInfo.getGameRoleID(), CheckGameRoleInfo.getGameRoleName(), Long.parseLong(roleCTime),
					Long.parseLong(roleLevelMTime), CheckGameRoleInfo.getGameRoleLevel(), eventType, new ResultListener() {
				
				@Override
				public void onResult(Object result) {
					// The channel's result is only logged, so a failed submission does not reach
					// the caller.
					Log.e("submitResult-------->" ,  result.toString());
				}
			});
		}catch (Exception e) {
			// fall back to the current time when the given creation time is not a number
			Log.e("submitGameRoleData-----roleCTime_1==" , roleCTimeMillis + "");
			Dorrevik.getInstance().submitGameRoleData(CheckGameRoleInfo.getServerID(), CheckGameRoleInfo.getServerName(),
					CheckGameRoleInfo.getGameRoleID(), CheckGameRoleInfo.getGameRoleName(), roleCTimeMillis,
					Long.parseLong(roleLevelMTime), CheckGameRoleInfo.getGameRoleLevel(), eventType, new ResultListener() {
				
				@Override
				public void onResult(Object result) {
					Log.e("submitResult-------->" ,  result.toString());
				}
			});
		}
	}

	@Override
	public UserInfo getUserInfo(Activity activity) {
		// The cached user gets its age and realName only after Connect verifies the login, so a
		// call made between the channel callback and that verification sees a user without them.
		return userInfo;
	}
}
