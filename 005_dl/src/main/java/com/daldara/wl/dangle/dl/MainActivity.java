/*
 * Connects a Unity game to the JuHeSdk login, payment, role-data and exit calls, and to Photo for
 * picture capture. The public methods are entry points: each wraps its arguments in a Bundle and
 * posts a Message carrying a MsgConfig code to mHandler. The handler switches on that code and
 * calls the matching private SDK method. Results go back to the Unity object PlatformSDK through
 * UnitySendMessage. onCreate starts doJuHeInit, and each lifecycle, activity-result, permission
 * and new-intent callback is passed to the SDK after the superclass runs.
 */
package com.daldara.wl.dangle.dl;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.daldara.wl.dangle.dl.photo.Photo;
import com.sjjh.callback.OnAppExitCallBack;
import com.sjjh.callback.OnInitCallBack;
import com.sjjh.callback.OnLoginCallBack;
import com.sjjh.callback.OnLogoutCallBack;
import com.sjjh.callback.OnPayCallBack;
import com.sjjh.juhesdk.JuHeSdk;
import com.sjjh.utils.JuHeConstants;
import com.sjjh.utils.JuHeGameData;
import com.sjjh.utils.JuHePayInfo;
import com.sjjh.utils.JuHeUserInfo;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class MainActivity extends com.unity3d.player.UnityPlayerActivity {

	private static final String TAG = "Unity";

	/**
	 * Sent as the third field of the comma-joined login string built in onLoginSuccess.
	 */
	private String appid = "mjsg_android";
	
	public void TakePhotoChoose(){
		Photo.getInstance(this).TakePhotoChoose();
	}
	public void TakePickChoose(){
		Photo.getInstance(this).TakePickChoose();
	}
	public void CutPhoto(float[] args){
		Photo.getInstance(this).CutPhoto(args);
	}
	/**
	 * Every result goes to both Photo and the SDK whatever the request code, so each of them also
	 * sees request codes the other one started.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Photo.getInstance(this).onActivityResult(requestCode, resultCode, data);
		
		JuHeSdk.getInstance().onActivityResult(requestCode, resultCode, data);
	}
	@SuppressWarnings("unused")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		JuHeSdk.getInstance().onCreate(this);
		// Init starts on each activity creation; on failure Unity's PlatformSDK gets Reboot with
		// an empty argument, while on success only log lines are written.
		JuHeSdk.getInstance().doJuHeInit(this, new OnInitCallBack() {
			
			@Override
			public void onInitSuccess(JSONObject config) {
				Log.d("kxd", "Demo init result = " + config.toString());
				Log.e(TAG, "SWITCH SUCCESS");
			}
			
			@Override
			public void onInitFailed(String errorCode, String msg, String ex) {
				Log.d("kxd", "Demo init failed, errorCode= " + errorCode + ", errorMsg = " + msg + ", errorExt = " + ex);
				Log.e(TAG, "init FAILURE");
				UnityPlayer.UnitySendMessage("PlatformSDK","Reboot","");
			}
		});
	}
	
	/**
	 * Only a case-insensitive "true" sets IsDebug: "TRUE" gives true and "yes" gives false, while
	 * a null argument throws before any message is posted.
	 */
	public void Init(String isdebug){
		Message msg = new Message();
		msg.what = MsgConfig.InitMsg;
		Boolean debug = isdebug.equalsIgnoreCase("true");
		Bundle bundle = new Bundle();
		bundle.putBoolean("IsDebug", debug);
		msg.setData(bundle);
		// Posting instead of calling directly makes the SDK work run on mHandler's thread rather
		// than on the caller's thread.
		mHandler.sendMessage(msg);
	}
	
	public void Login(){
		Message msg = new Message();
		msg.what = MsgConfig.LoginMsg;
		mHandler.sendMessage(msg);
	}

	public void Logout() {
		Message msg = new Message();
		msg.what = MsgConfig.LogOutMsg;
		mHandler.sendMessage(msg);
	}
	public void SwitchAccut(){
		Message msg = new Message();
		msg.what = MsgConfig.SwitchAccoutMsg;
		mHandler.sendMessage(msg);
	}
	/**
	 * txt carries the eleven comma-separated order fields that SDKPay parses, and pName travels as
	 * PayItemName and becomes the order's extra field.
	 */
	public void Pay(String txt, String pName, String money){
		Message msg = new Message();
		msg.what = MsgConfig.PayMsg;
		Bundle bundle = new Bundle();
		bundle.putString("PayContext", txt);
		bundle.putString("PayItemName", pName);
		bundle.putString("PayItemMoney", money);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
	public void SetUserParams(String data){
		Message msg = new Message();
		msg.what = MsgConfig.SetExtDataMsg;
		Bundle bundle = new Bundle();
		bundle.putString("UserData", data);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
	public void SetGuildParams(String data){
		Message msg = new Message();
		msg.what = MsgConfig.SetGuildDataMsg;
		Bundle bundle = new Bundle();
		bundle.putString("UserData", data);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
	public void LogoutFail(){
		Message msg = new Message();
		msg.what = MsgConfig.LogOutFailMsg;
		mHandler.sendMessage(msg);
	}
	public void Quit(){
		Message msg = new Message();
		msg.what = MsgConfig.QuitMsg;
		mHandler.sendMessage(msg);
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		JuHeSdk.getInstance().onBackPressed(this);
	}
	/**
	 * 初始化接口
	 */
	private void SdkInit(Boolean isDebug){
		// The device ID reaches Unity's SetDeviceID as soon as the Init message is handled.
		String deviceid = DeviceID.getDeviceId(getApplicationContext());
		UnityPlayer.UnitySendMessage("PlatformSDK","SetDeviceID",deviceid);
	}
	
	
	/**
	 * 登陆接口
	 */
	private void SDKLogin (){
		// A logout reported through this login callback reaches Unity the same way as one from
		// SDKLogout, as HandlerSuccessLogOut with an empty argument.
		JuHeSdk.getInstance().doJuHeLogin(new OnLoginCallBack() {
			
			@Override
			public void onLogoutSuccess(String msg) {
				Log.d("kxd", "doJuheLogin, ");
			
				UnityPlayer.UnitySendMessage("PlatformSDK","HandlerSuccessLogOut","");
			}
			
			@Override
			public void onLoginSuccess(JuHeUserInfo user) {
				Log.d("kxd", "Demo login result , getChannel_id = " + user.getChannel_id());
				Log.d("kxd", "Demo login result , getChannel_name = " + user.getChannel_name());
				Log.d("kxd", "Demo login result , getChannel_userid = " + user.getChannel_userid());
				Log.d("kxd", "Demo login result , getCode = " + user.getCode());
				Log.d("kxd", "Demo login result , getMsg = " + user.getMsg());
				Log.d("kxd", "Demo login result , getJuhe_nickname = " + user.getJuhe_nickname());
				Log.d("kxd", "Demo login result , getJuhe_token received");
				Log.d("kxd", "Demo login result , getJuhe_userid = " + user.getJuhe_userid());
				Log.d("kxd", "Demo login result , getJuhe_username = " + user.getJuhe_username());
				
				Log.d("kxd", "Demo login result , getChannel_id = " + user.getChannel_id());
				Log.d("kxd", "Demo login result , getChannel_name = " + user.getChannel_name());
				Log.d("kxd", "Demo login result , getChannel_userid = " + user.getChannel_userid());
				Log.d("kxd", "Demo login result , getCode = " + user.getCode());
				Log.d("kxd", "Demo login result , getMsg = " + user.getMsg());
				Log.d("kxd", "Demo login result , getJuhe_nickname = " + user.getJuhe_nickname());
				Log.d("kxd", "Demo login result , getJuhe_token received");
				Log.d("kxd", "Demo login result , getJuhe_userid = " + user.getJuhe_userid());
				Log.d("kxd", "Demo login result , getJuhe_username = " + user.getJuhe_username());
				
				String juhe_userid = user.getJuhe_userid();
				String channel_userid = user.getChannel_userid();
				String juhe_token = user.getJuhe_token();
				String channelID = user.getChannel_id();
				String channelname = user.getChannel_name();
				// Six comma-separated fields in a fixed order: user ids u1 and c1 on channel 7
				// named ch give "u1,c1,mjsg_android,<token>,7,ch". A comma inside any value would
				// shift the fields for a reader that splits on commas.
				String finalStr = juhe_userid+","+channel_userid+","+appid+","+juhe_token+","+channelID+','+channelname;
				// the token is masked in the log
				Log.e(TAG, "FinalStr:"+juhe_userid+","+channel_userid+","+appid+",***,"+channelID+','+channelname);
				UnityPlayer.UnitySendMessage("PlatformSDK","HandlerSJSuccseeLogin",finalStr);
			}
			
			@Override
			public void onLoginFailed(String errorCode, String errorMsg, String ex) {
				Log.d("kxd", "onLoginFailed, errorCode = " + errorCode + ", errorMsg = " +  errorMsg);
				Log.i(TAG, errorMsg);
				// The error code and text go only to the log; Unity receives HandlerFailLogin with
				// an empty argument.
				UnityPlayer.UnitySendMessage("PlatformSDK","HandlerFailLogin","");
			}
		});
	}
	
	/**
	 * 注销接口
	 */
	private void SDKLogout(){
		// Success notifies Unity through HandlerSuccessLogOut, and the failure callback sends
		// nothing.
		JuHeSdk.getInstance().doJuHeLogout(new OnLogoutCallBack() {
			
			@Override
			public void onLogoutSuccess(String msg) {
				Log.d("kxd", "Demo logout success , msg = " + msg);
				UnityPlayer.UnitySendMessage("PlatformSDK","HandlerSuccessLogOut","");
			}
			
			@Override
			public void onLogoutFailed(String msg) {
				
			}
		});
	}
	
	private void SDKQuit (){
		// GameExit asks Unity to show QuitShowWindow, and the ChannelSDKExit callback sends
		// nothing.
		JuHeSdk.getInstance().doJuHeAppExit(new OnAppExitCallBack() {
			
			@Override
			public void GameExit() {
				Log.d("kxd", "GameExit");
				UnityPlayer.UnitySendMessage("PlatformSDK","QuitShowWindow","");
			}
			
			@Override
			public void ChannelSDKExit() {
				
			}
		});
	}
	
	/**
	 * Indexes 0 to 10 of PayContext are read, so a string with fewer than eleven fields throws
	 * ArrayIndexOutOfBoundsException before doJuHePay runs. For example,
	 * "Gem,p1,o9,desc,6,1,r1,Hero,30,s1,S1" gives product Gem with id p1, order o9, price 6 and
	 * quantity 1, for role r1 named Hero at level 30 on server s1 named S1.
	 */
	private void SDKPay(String PayContext, String PayItemExInfor, String PayItemMoney){
		String[] payInforArr = PayContext.split(",");
		JuHePayInfo payInfo = new JuHePayInfo();	
		payInfo.setProductName(payInforArr[0]);	
		payInfo.setProductId(payInforArr[1]);
		payInfo.setCpOrderId(payInforArr[2]+"");
		payInfo.setProductDesc(payInforArr[3]);
		payInfo.setProductPrice(payInforArr[4]);
		payInfo.setProductNumber(payInforArr[5]);
		payInfo.setExtra(PayItemExInfor);
		payInfo.setRoleId(payInforArr[6]);
		payInfo.setRoleName(payInforArr[7]);
		payInfo.setRoleLevel(payInforArr[8]);
		payInfo.setServerId(payInforArr[9]);
		payInfo.setServerName(payInforArr[10]);
		JuHeSdk.getInstance().doJuHePay(payInfo, new OnPayCallBack() {
			
			@Override
			public void onPaySuccess(final String msg) {
				Log.d("kxd", "Demo pay success , msg = " + msg);
				// The SDK's success message is passed unchanged as HandlerSuccessPay's argument.
				UnityPlayer.UnitySendMessage("PlatformSDK","HandlerSuccessPay",msg);
			}
			
			@Override
			public void onPayFailed(String errorCode, String errorMsg, String ex) {
				Log.d("kxd", "Demo pay failed, errorcode = " + errorCode + ", errorMsg = " + errorMsg);
			}
		});
	}
	private void SDKSetUserParams(String playerInfor) {
		Log.e(TAG, "Handle SetUserParams:"+playerInfor);
		//角色的数据上传
			String[] playerInforArr = playerInfor.split(",");
			// Expects seven comma-separated fields: create time, role id, level, role name, server
			// id, server name and a numeric report type.
			JuHeGameData data = new JuHeGameData();
			data.setRoleCreateTime(playerInforArr[0]);
			data.setRoleId(playerInforArr[1]);
			data.setRoleLevel(playerInforArr[2]);
			data.setRoleName(playerInforArr[3]);
			data.setServerId(playerInforArr[4]);
			data.setServerName(playerInforArr[5]);
			
			// A non-numeric type throws NumberFormatException. Type 1 reports a role login, 2
			// reports role creation followed by a level-up with the same data, and 3 reports a
			// level-up; any other number submits nothing.
			int gameType = Integer.parseInt(playerInforArr[6]);
			switch (gameType) {
			case 1:
				JuHeSdk.getInstance().doJuHeSubmitGameData(data, JuHeConstants.JUHE_DATA_ROLE_LOGIN);
				break;
			case 2:
				JuHeSdk.getInstance().doJuHeSubmitGameData(data, JuHeConstants.JUHE_DATA_CREATE_ROLE);
				JuHeSdk.getInstance().doJuHeSubmitGameData(data, JuHeConstants.JUHE_DATA_ROLE_LEVELUP);
				break;
			case 3:
				JuHeSdk.getInstance().doJuHeSubmitGameData(data, JuHeConstants.JUHE_DATA_ROLE_LEVELUP);
				break;
			}
	}

	/**
	 * Each lifecycle override below calls the superclass first and then the matching JuHeSdk
	 * method with this activity.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		JuHeSdk.getInstance().onResume(this);
	}
	@Override
	protected void onStart() {
		super.onStart();
		JuHeSdk.getInstance().onStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		JuHeSdk.getInstance().onStop(this);
	}
	
	@SuppressLint("NewApi")
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Permission results are passed on after the superclass has handled them, so the SDK sees
		// the same arrays.
		JuHeSdk.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);

	}
	@Override
	protected void onPause() {
		super.onPause();
		JuHeSdk.getInstance().onPause(this);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		JuHeSdk.getInstance().onRestart(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		JuHeSdk.getInstance().onDestroy(this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		JuHeSdk.getInstance().onNewIntent(intent);

	}
	/**
	 * Built during field initialization with the no-argument Handler constructor, so it binds to
	 * the looper of the thread that creates the activity, and every dispatch below runs on that
	 * thread.
	 */
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MsgConfig.InitMsg:
				Log.e(TAG, "Handle init");
				// Falls back to false when the bundle has no IsDebug entry.
				Boolean isdebug = msg.getData().getBoolean("IsDebug",false);
				SdkInit(isdebug);
				break;
			case MsgConfig.LoginMsg:
				Log.e(TAG, "Handle LoginMsg");
				SDKLogin();
				break;
			case MsgConfig.LogOutMsg:
				Log.e(TAG, "Handle LogOutMsg");
				//注销
				SDKLogout();
				break;
			case MsgConfig.SwitchAccoutMsg:
				Log.e(TAG, "Handle SwitchAccoutMsg");
				break;
			case MsgConfig.FloatSphereMsg:
				Log.e(TAG, "Handle FloatSphereMsg");
				break;
			case MsgConfig.PayMsg:
				Log.e(TAG, "Handle PayMsg");
				// The bundle keys must match the ones written in Pay; a missing PayContext comes
				// back null, and the split in SDKPay then throws.
				Bundle bundle = msg.getData();
				String PayContext = bundle.getString("PayContext");
				String PayItemName = bundle.getString("PayItemName");
				String PayItemMoney = bundle.getString("PayItemMoney");
				SDKPay(PayContext, PayItemName, PayItemMoney);
				break;
			case MsgConfig.SetExtDataMsg:
				Log.e(TAG, "Handle SetExtDataMSg");
				String userData = msg.getData().getString("UserData");
				SDKSetUserParams(userData);
				break;
			case MsgConfig.LogOutFailMsg:
				Log.e(TAG, "Handle LogOutFailMsg");
				break;
			case MsgConfig.SetGuildDataMsg:
				Log.e(TAG, "Handle SetGuildDataMsg");
				msg.getData().getString("UserData");
				break;
			case MsgConfig.QuitMsg:
				Log.e(TAG, "Handle QuitMsg");
				SDKQuit();
				break;
			default:
				// Codes with no case here, such as CheckRealNameMsg, RegisterRealNameMsg and
				// ShowActiveMsg, land here and send HandlePay to the Unity object Panel Channel.
				UnityPlayer.UnitySendMessage("Panel Channel","HandlePay","");
				break;
			}
		}
	};
}
