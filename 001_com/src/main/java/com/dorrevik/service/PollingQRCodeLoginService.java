/*
 * Started service that checks a QR-code login once per start command. Each onStartCommand spawns a
 * thread that posts one request for the static code and reports an integer status plus the user to
 * the static listener. Repeated checks come from repeated starts. Both statics are read when the
 * request runs, so set them before starting.
 */
package com.dorrevik.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.dorrevik.android.volley.Request;
import com.dorrevik.android.volley.Response;
import com.dorrevik.android.volley.VolleyError;
import com.dorrevik.data.UriHelper;
import com.dorrevik.data.request.GsonRequest;
import com.dorrevik.data.request.RequestManager;
import com.dorrevik.data.to.UserTO;

public class PollingQRCodeLoginService extends Service{
	
	private static final String TAG = "polling.qrcode";
	public static final String ACTION = "action.dorrevik.polling.qrcode.login.service";
	
	private Context mContext;
	/**
	 * Static, so a caller registers without binding; each setListener call replaces the previous
	 * listener.
	 */
	private static MyInterface myInterface;
	
	/**
     * 外部的回调
     */
    public interface MyInterface{
    	/**
    	 * 登陆结果：包括扫码成功  扫码过期， 读取成功
    	 */
        void pollingCodeResult(int status, UserTO user);
        
    }
    
    public static void setListener(MyInterface event){
        myInterface = event;
    }
    
	@Override
	public IBinder onBind(Intent arg0) {
		// Returns no binder, so clients cannot bind; the service works only through start
		// commands.
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		Log.e(TAG, "qrcode.login.polling service oncreate");
	}
	
	public static String code;
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e(TAG, "qrcode.login.polling start polling...");
		// 开启轮询
		new PollingThread().start();
		return START_STICKY;
	}
	
	/**
	 * 轮询的线程
	 */
	class PollingThread extends Thread{
		@Override
		public void run() {
			Log.e(TAG, "qrcode.login.polling polling...");
			String url = UriHelper.sweepCodeLogin(mContext,code);
			GsonRequest<UserTO> request = new GsonRequest<UserTO>(Request.Method.POST, url, 
					new Response.Listener<UserTO>() {
						@Override
						public void onResponse(UserTO user) {
							if (myInterface == null) {
								return;
							}
							// A non-zero message code reports status 3 regardless of the scan
							// status, so status 3 can mean either a server message or scan status
							// 3.
							if (user.getMsgCode() != 0) {
								myInterface.pollingCodeResult(3, user);
								return;
							}
							// Scan statuses -1 to 3 pass through unchanged, for example scan
							// status 1 reports 1; any other value reports nothing.
							switch (user.getScanCodeStatus()) {
							case -1:
								myInterface.pollingCodeResult(-1, user);
								break;
								
							case 0:	
								myInterface.pollingCodeResult(0, user);
								break;
								
							case 1:
								myInterface.pollingCodeResult(1, user);
								break;
								
							case 2:
								myInterface.pollingCodeResult(2, user);
								break;

							case 3:
								myInterface.pollingCodeResult(3, user);
								break;
								
							default:
								break;
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (myInterface == null) {
								return;
							}
							// A network failure reports -1 with a null user, which is how a
							// listener tells it apart from scan status -1.
							myInterface.pollingCodeResult(-1, null);
						}
					}, null, UserTO.class);
			RequestManager.startRequest(getApplicationContext(), request);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, "qrcode.login.polling finish polling...");
	}

}
