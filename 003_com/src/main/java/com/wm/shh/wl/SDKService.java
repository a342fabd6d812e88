/*
 * Bridges a Unity game to Android-side SDK modules. Unity calls the static jniCall with a function
 * name and a payload string. That call is packed into a Handler message, then re-run on the
 * activity's UI thread, where onFuncCall routes it by name to a method here. Those methods mostly
 * forward to a ModuleManager module or to the channel SDK returned by CommonSDKManager. Results go
 * back to Unity through UnitySendMessage on the "Platform" object. init must run first: it sets
 * the shared static instance and activity, the Wi-Fi manager and the handler that every jniCall
 * depends on.
 */
package com.wm.shh.wl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;

import com.brimemex.wlwz.R;
import com.unity3d.player.UnityPlayer;
import com.tortatix.wulin.module.PermissionModule;
import com.tortatix.wulin.module.core.ModuleManager;
import com.tortatix.wulin.notification.NotificationService;
import com.tortatix.wulin.sdk.core.CommonSDKManager;
import com.tortatix.wulin.sdk.core.ISDK;
import com.tortatix.wulin.utils.UriUtils;
import com.tortatix.wulin.utils.Util;
import com.tortatix.wulin.webview.WebViewActivity;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKService {
	/**
	 * Evaluates to "WULIN_SDKService", because the simple class name is appended after the
	 * underscore.
	 */
	public static final String TAG  = "WULIN" + "_" + SDKService.class.getSimpleName();
	/**
	 * Set by init; jniCall dereferences it without a check, so a call that arrives before init
	 * throws NullPointerException.
	 */
	public static SDKService instance=null;
	public static String userId;
	public static String token;
	
	public static String gameName="MTLBB";
	public static String oid;
	public static String balance = "0";
	public static String vip = "0";
	public static String partyName = "partyName";
	/**
	 * Created as the last step of init, so doCall fails with NullPointerException if it runs
	 * before init completes.
	 */
	public Handler handler = null;

	/**
	 * The only message code handleMessage acts on; messages with any other code are ignored.
	 */
	public static final int MSG_FUNC_CALL = 301;
	private static final int ONESDK_TASKID = 3;
	/**
	 * These two keys are written by doCall and read back by handleMessage, so both sides must use
	 * the same constants.
	 */
	public static final String ParamJson = "paramJson";
	public static final String FunctionName = "FunctionName";


	/**
	 * May run on whatever thread the Unity side calls from; the work is handed off through the
	 * handler rather than done here.
	 */
	public static void jniCall(String func, String paramJson){
		instance.doCall(func, paramJson);
	}

	/**
	 * The handler is built with the no-argument constructor in init, so this message is processed
	 * on the looper of the thread that ran init.
	 */
	private void doCall(String func, String paramJson){
		Message msg = new Message();
		msg.what = MSG_FUNC_CALL;
		Bundle data = new Bundle();
		data.putString(ParamJson, paramJson);
		data.putString(FunctionName, func);
		msg.setData(data);
		handler.sendMessage(msg);
	}

    private static Activity unity3DActivity;

	/**
	 * The order matters: instance and the static activity are assigned before anything that reads
	 * them, and the handler is created last. The channel SDK's channel name, not getVersionName,
	 * is passed to the Bugly module as the app version.
	 */
	public void init(Activity activity) {
		instance = this;
		unity3DActivity = activity;
		Log.e(TAG, "sdk init");
		this.initSDK();
		ModuleManager.INSTANCE.buglyModule.setAppVersion(CommonSDKManager.INSTANCE.getSDK().getChannelName());
		Log.e(TAG, "platformhelper init");
		PlatformHelper.getInstance().init(activity);
		Log.e(TAG, "share init");
		ModuleManager.INSTANCE.shareModule.init();
		Log.e(TAG, "channelId = " + PlatformHelper.getInstance().getChannel()
				+ ";channelName = " + PlatformHelper.getInstance().getChannelName()
				+ ";mediaID = " + PlatformHelper.getInstance().GetMediaID());
		Log.e(TAG, "wifi init");
		// Uses the application context, so the WifiManager is not tied to the activity object.
		mWifiManager = (WifiManager)unity3DActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		Log.e(TAG, "cos init");
		InitCos(activity);
		// The no-argument Handler constructor binds to the calling thread's Looper, so init must
		// run on a thread that has one, such as the main thread.
		handler = new Handler(){
			public void handleMessage(Message msg) {
				try {
					switch (msg.what) {
						case MSG_FUNC_CALL: {
							Bundle data = msg.getData();
							String func = data.getString(FunctionName);
							String paramJson = data.getString(ParamJson);
							onFuncCall(func, paramJson);
						}
						break;
					default:
						break;
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Returns "1.0.0" when the package lookup fails; otherwise it returns whatever versionName the
	 * package reports.
	 */
	private String getVersionName(){
		String version = "1.0.0";
		try {
			PackageManager manager = unity3DActivity.getPackageManager();
			PackageInfo info = manager.getPackageInfo(unity3DActivity.getPackageName(), 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.toString(), e);
		}
		return version;
	}

	public void initSDK() {
		ModuleManager.INSTANCE.sdkModule.initSDK();
	}
	
	/**
	 * Echoes the received parameters straight back through the callback, so the round trip can be
	 * checked.
	 */
	void TestInterface(JSONObject paramJson, final PlatformHelper.PlatformCallBack callBack) {
		callBack.onComplete(paramJson);
	}

	/**
	 * Activity.runOnUiThread runs the Runnable at once when the caller is already on the UI
	 * thread, and posts it otherwise. The payload is passed on as a raw string and its meaning
	 * depends on the branch: a URL for openUrl, plain text for CopyToClipboard, a file path for
	 * SaveImageToGallery. The first matching branch wins.
	 */
	public void onFuncCall(final String func, final String paramJson){
		Runnable call = new Runnable() {
			@Override
			public void run() {
				if(func.equals("CallPlatformInterface")){
					// Hands over this service together with the raw JSON, so the helper can call
					// back into methods here.
					PlatformHelper.getInstance().CallPlatformInterface(paramJson, SDKService.this);
				}else if(func.equals("doLogin")){
					SDKService.this.doLogin();
				}else if(func.equals("doLogout")){
					SDKService.this.doLogout();
				}else if(func.equals("doPay")){
					SDKService.this.doPay(paramJson);
				}else if(func.equals("showQuit")){
					SDKService.this.showQuit(paramJson);
				}else if(func.equals("pickImage")){
					SDKService.this.pickImage(paramJson);
				}else if(func.equals("SetWeiXinKey")){
					SDKService.this.SetWeiXinKey(paramJson);
				}else if(func.equals("ShareMoments")){
					SDKService.this.ShareMoments(paramJson);
				}else if(func.equals("ShareWeiChat")){
					SDKService.this.ShareWeiChat(paramJson);
				}else if(func.equals("ShareWeiBo")){
					SDKService.this.ShareWeiBo(paramJson);
				}else if(func.equals("ShareQQZone")){
					SDKService.this.ShareQQZone(paramJson);
				}else if(func.equals("ShareWeb")){
					SDKService.this.ShareWeb(paramJson);
				}else if(func.equals("recordEvent")){
					SDKService.this.recordEvent(paramJson);
				}else if(func.equals("notification")) {
					NotificationService.showNotification(paramJson);
				}else if(func.equals("cleanNotification")) {
					NotificationService.cleanAll();
				}else if(func.equals("SaveImageToGallery")) {
					SDKService.this.SaveImageToGallery(unity3DActivity, paramJson);
				}else if(func.equals("OnRoleCreate")) {
					SDKService.this.OnRoleCreate(paramJson);
				}else if(func.equals("OnRoleLogin")) {
					SDKService.this.OnRoleLogin(paramJson);
				}else if(func.equals("OnRoleLevelUp")) {
					SDKService.this.OnRoleLevelUp(paramJson);
				} else if (func.equals("SetAvatarUrl")) {
					SDKService.this.SetAvatarUrl(paramJson);
				} else if (func.equals("ShowSprite")) {
					SDKService.this.ShowSprite(paramJson);
				} else if (func.equals("CloseSprite")) {
                    SDKService.this.CloseSprite();
				} else if (func.equals("HideSprite")) {
					SDKService.this.HideSprite();
				} else if (func.endsWith("openUrl")) {
					SDKService.this.openUrl(paramJson);
				} else if (func.endsWith("CopyToClipboard")) {
					SDKService.this.CopyToClipboard(paramJson);
				} else if (func.endsWith("seeQRCode")) {
					SDKService.this.seeQRCode();
				} else if (func.endsWith("IsWifiEnable")) {
					SDKService.this.IsWifiEnable();
				} else if (func.endsWith("OpenWifiSetting")) {
					SDKService.this.OpenWifiSetting();
				} else if (func.endsWith("CosUpload")) {
					SDKService.this.CosUpload(paramJson);
				} else if (func.endsWith("CosDownload")) {
					SDKService.this.CosDownload(paramJson);
				} else if (func.endsWith("CosDeleteFile")) {
					SDKService.this.CosDeleteFile(paramJson);
				} else if (func.endsWith("CosCreateDir")) {
					SDKService.this.CosCreateDir(paramJson);
				} else if (func.endsWith("CosDeleteDir")) {
					SDKService.this.CosDeleteDir(paramJson);
				} else {
					// Unknown names are only logged; Unity receives no reply.
					Log.e(TAG, "error jni call: func=" + func);
				}
			}
		};
		unity3DActivity.runOnUiThread(call);
	}

	/**
	 * The params argument is ignored; the call only notifies ModuleManager that Unity is ready.
	 */
	public void OnUnityInit(JSONObject params) throws JSONException {
		ModuleManager.INSTANCE.onUnityInit();
	}

	/**
	 * "isForce" is required: getBoolean throws JSONException when it is missing. The caller's
	 * callback is completed with no result data.
	 */
	public void identify(JSONObject params, final PlatformHelper.PlatformCallBack cb) throws JSONException {
		boolean isForce = params.getBoolean("isForce");
		CommonSDKManager.INSTANCE.getSDK().identify(isForce, new ISDK.ISDKCompleteCallback() {
			@Override
			public void onComplete() {
				cb.onComplete();
			}
		});
	}

	/**
	 * "permission" and "tip" are both required. The callback always receives an object of the form
	 * {"granted": true|false}, even if building it logs a JSONException.
	 */
	public void requestPermission(JSONObject params, final PlatformHelper.PlatformCallBack cb) throws JSONException {
		ModuleManager.INSTANCE.permissionModule.requestPermission(params.getString("permission"), params.getString("tip"), new PermissionModule.PermissionCallBack() {

			@Override
			public void onComplete(boolean granted) {
				JSONObject result = new JSONObject();
				try {
					result.put("granted", granted);
				} catch (JSONException e) {
					Log.e(TAG, e.toString(), e);
				}
				cb.onComplete(result);
			}
		});
	}

	/**
	 * Same reply shape as requestPermission, but only "permission" is read and no tip text is
	 * passed on.
	 */
	public void startRequestPermissionActivityWithoutTips(JSONObject params, final PlatformHelper.PlatformCallBack cb) throws JSONException {
		ModuleManager.INSTANCE.permissionModule.startRequestPermissionActivityWithoutTips(params.getString("permission"), new PermissionModule.PermissionCallBack() {
			@Override
			public void onComplete(boolean granted) {
				JSONObject result = new JSONObject();
				try {
					result.put("granted", granted);
				} catch (JSONException e) {
					Log.e(TAG, e.toString(), e);
				}
				cb.onComplete(result);
			}
		});
	}

	/**
	 * Expects "permissions" to map names to strings, for example {"permissions":{"a":"x"}} gives
	 * keys ["a"] and values ["x"]. The keys and values are extracted separately, so they pair up
	 * only if both helpers walk the object in the same order.
	 */
	public void requestPermissions(JSONObject params, final PlatformHelper.PlatformCallBack cb) throws JSONException {
		JSONObject permissions = params.getJSONObject("permissions");
		String[] keys = Util.jsonArrayToObjectArray(permissions.names(), String[].class);
		String[] values = Util.getJsonObjectValues(permissions, String[].class);

		ModuleManager.INSTANCE.permissionModule.requestPermissions(keys, values, new PermissionModule.PermissionCallBack() {
			@Override
			public void onComplete(boolean granted) {
				JSONObject result = new JSONObject();
				try {
					result.put("granted", granted);
				} catch (JSONException e) {
					Log.e(TAG, e.toString(), e);
				}
				cb.onComplete(result);
			}
		});
	}

	public void OpenForum(JSONObject params) {
		CommonSDKManager.INSTANCE.getSDK().openForum();
	}

	public void seeQRCode() {
		CommonSDKManager.INSTANCE.getSDK().startScanCode();
	}

	/**
	 * The params argument is unused; the callback is passed straight to the channel SDK, which
	 * answers through it.
	 */
	public void getPhoneAsync(JSONObject params, PlatformHelper.PlatformCallBack cb) throws JSONException {
		CommonSDKManager.INSTANCE.getSDK().getPhoneAsync(cb);
	}

	/**
	 * The payload is copied as-is; it is not parsed as JSON.
	 */
	public void CopyToClipboard(String text) {
		ClipboardManager clipboardManager =
				(ClipboardManager) unity3DActivity.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboardManager.setText(text);
	}

	/**
	 * Forwards the raw JSON string; the completion callback is empty, so Unity gets no notice when
	 * the submission finishes.
	 */
	private void OnRoleCreate(String jsonStr) {
		CommonSDKManager.INSTANCE.getSDK().submitCreateRoleUserinfo(jsonStr, new ISDK.ISDKCompleteCallback() {
			@Override
			public void onComplete() {

			}
		});
	}

	private void OnRoleLogin(String jsonStr) {
		CommonSDKManager.INSTANCE.getSDK().submitEnterServerUserinfo(jsonStr, new ISDK.ISDKCompleteCallback() {
			@Override
			public void onComplete() {

			}
		});
	}

	private void OnRoleLevelUp(String jsonStr) {
		CommonSDKManager.INSTANCE.getSDK().submitLevelUpUserinfo(jsonStr, new ISDK.ISDKCompleteCallback() {
			@Override
			public void onComplete() {

			}
		});
	}

	/**
	 * Serialises the JSONObject back to a string because the SDK method takes text.
	 */
	private void OnRoleLogout(JSONObject params) {
		CommonSDKManager.INSTANCE.getSDK().submitExitServerUserinfo(params.toString(), new ISDK.ISDKCompleteCallback() {
			@Override
			public void onComplete() {

			}
		});
	}

	private void OnRoleFinishGuide(JSONObject params) {
		CommonSDKManager.INSTANCE.getSDK().submitFinishGuideUserinfo(params.toString(), new ISDK.ISDKCompleteCallback() {
			@Override
			public void onComplete() {

			}
		});
	}

	/**
	 * Builds "ip:port" from two required fields. For example, ip "h" and port 9000 give "h:9000",
	 * since getString turns numbers into text.
	 */
	private void OnAccountAuthSucceed(JSONObject params) throws JSONException {
		CommonSDKManager.INSTANCE.getSDK().uploadGameLoginCorrect(params.getString("ip") + ":" + params.getString("port"));
	}

	/**
	 * "ip" and "port" are required; a missing "code" or "msg" becomes "" through optString.
	 */
	private void OnAccountAuthFailed(JSONObject params) throws JSONException {
		CommonSDKManager.INSTANCE.getSDK().uploadGameLoginError(params.getString("ip") + ":" + params.getString("port"), params.optString("code"), params.optString("msg"));
	}

	private void SetSDKDebug(JSONObject params) throws JSONException {
		CommonSDKManager.INSTANCE.getSDK().setDebug(params.getBoolean("debug"));
	}

	/**
	 * "saveName" and "limitSize" are both required; getLong throws if limitSize is absent or not
	 * numeric.
	 */
	private void PickOrgImage(JSONObject params) throws JSONException {
		ModuleManager.INSTANCE.pickImageModule.pickOrgImage(params.getString("saveName"), params.getLong("limitSize"));
	}

	private void SetCurrentUserInfo(JSONObject params) throws JSONException {
		ModuleManager.INSTANCE.webActivityModule.setCurrentUserInfo(params);
	}

	private void ResponseToJs(JSONObject params) throws JSONException {
		// "action" may be absent and becomes "", while "params" must be a JSON object.
		ModuleManager.INSTANCE.webActivityModule.responseToJs(params.optString("action"), params.getJSONObject("params"));
	}

	private void RequestToJs(JSONObject params) throws JSONException {
		// "type" may be absent and becomes "", while "data" must be a JSON object.
		ModuleManager.INSTANCE.webActivityModule.requestToJs(params.optString("type"), params.getJSONObject("data"));
	}

	private void ShowWebView(JSONObject params) throws JSONException {
		ModuleManager.INSTANCE.webActivityModule.showWebView(params);
	}

	private void GetSocialForumData(JSONObject params, PlatformHelper.PlatformCallBack cb) throws JSONException {
		ModuleManager.INSTANCE.webActivityModule.getSocialForumData(params, cb);
	}

	private void InitWebActivity(JSONObject params) throws JSONException {
		ModuleManager.INSTANCE.webActivityModule.init(params);
	}

	/**
	 * "event" is read and then removed, so it is not repeated in the attribute map. Each remaining
	 * value is turned into text: {"event":"lv","level":5} gives event "lv" and map {level="5"}. On
	 * a parse error or a missing "event", event stays "" and logEvent is still called with
	 * whatever was collected.
	 */
	private void recordEvent(String paramJson) {
		String event = "";
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			JSONObject json = new JSONObject(paramJson);
			event = json.getString("event");
			json.remove("event");
			Iterator ite = json.keys();
			while (ite.hasNext()) {
				String key = ite.next().toString();
				String value = json.getString(key);
				map.put(key, value);
			}
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
		CommonSDKManager.INSTANCE.getSDK().logEvent(event, map);
	}
	
	private void pickImage(String paramJson) {
		ModuleManager.INSTANCE.pickImageModule.pickImage(paramJson);
	}

	public void doLogin() {
		ModuleManager.INSTANCE.sdkModule.login();
	}

	private void doPay(String paramJson) {
		ModuleManager.INSTANCE.sdkModule.pay(paramJson);
	}

	private void doLogout() {
		ModuleManager.INSTANCE.sdkModule.logout();
	}
	
	/**
	 * The payload is ignored; all four dialog strings come from the app's resources.
	 */
	public void showQuit(String paramJson) {
		String title = unity3DActivity.getResources().getString(R.string.exit_title);
		String info = unity3DActivity.getResources().getString(R.string.exit_info);
		String ok = unity3DActivity.getResources().getString(R.string.exit_ok);
		String cancel = unity3DActivity.getResources().getString(R.string.exit_cancel);

		AlertDialog.Builder builder = new AlertDialog.Builder(unity3DActivity);
		builder.setTitle(title);
		builder.setMessage(info);
		builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Confirming closes the dialog and finishes the Unity activity.
				unity3DActivity.finish();
			}
		});
		builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * The onX methods below each forward to their matching onXCallback, which reports the event to
	 * Unity.
	 */
	public void onLogin(String paramJson) {
		onLoginCallback(paramJson);
	}

	public void onLogout(String paramJson) {
		onLogoutCallback(paramJson);
	}

	public void onExit(String paramJson) {
		onExitCallback(paramJson);
	}
	
	public void onChangeAccount(String paramJson) {
		onChangeAccountCallback(paramJson);
	}

	public void onPay(JSONObject jsonObject) {
		onPayCallback(jsonObject);
	}

	public void onPaymentGoodInfoList(String json) {
		onPaymentGoodInfoListCallback(json);
	}

	public void onLoginCallback(String json) {
		unity3dCallback("onLogin", json);
	}

	public void onLogoutCallback(String json) {
		unity3dCallback("onLogout", json);
	}

	/**
	 * Reuses the logout path, so Unity receives func "onLogout" for an exit.
	 */
	public void onExitCallback(String json) {
		onLogoutCallback(json);
	}
	
	public void onChangeAccountCallback(String json) {
		unity3dCallback("onChangeAccount", json);
	}

	/**
	 * Always sends the fixed string "1"; the contents of jsonObject are not forwarded.
	 */
	public void onPayCallback(JSONObject jsonObject) {
		unity3dCallback("onPay", "1");
	}

	public void onPaymentGoodInfoListCallback(String json) {
		try {
			JSONObject param = new JSONObject(json);
		} catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	/**
	 * Wraps the reply as {"func":func,"json":json}, with json kept as a string field. For example,
	 * ("onLogin","{\"u\":1}") becomes {"func":"onLogin","json":"{\"u\":1}"}. The result is
	 * delivered to the "Platform" object's OnCallResult, and any Throwable is logged.
	 */
	public static void unity3dCallback(String func, String json) {
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("func", func);
			jsonObj.put("json", json);
			Log.d(TAG, "Send message to Unity3D, " + jsonObj.toString());
			UnityPlayer.UnitySendMessage("Platform", "OnCallResult", jsonObj.toString());
		} catch (Throwable e) {
			Log.e(TAG, e.toString(), e);
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * 跳转到更新地址并关闭当前界面
	 * @param url 更新地址
	 */
	public void showUpdate(String url) {
		Uri uri = Uri.parse(url);


		// Prefers an explicitly resolved browser activity.
		Intent intent = GetUpdateBrowser(uri);


		// With no browser resolved, a plain VIEW intent lets the system pick a handler.
		if (intent == null) {
			intent = new Intent(Intent.ACTION_VIEW, uri);
		}

		unity3DActivity.startActivity(intent);

		// The activity is finished right after the update page is launched, so the game closes.
		unity3DActivity.finish();
	}

	/**
	 * Asks PackageManager for default-capable activities that accept a browsable VIEW of the URI.
	 * It returns an explicit intent aimed at the first match left after filtering, or null when
	 * there is no PackageManager or no match.
	 */
	private Intent GetUpdateBrowser(Uri uri) {
		PackageManager pm = unity3DActivity.getPackageManager();
		if (pm == null) {
			return null;
		}

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.setData(uri);
		List<ResolveInfo> list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		if (list != null && list.size() > 0) {
			ResolveInfo ri = list.get(0);
			// keep only browsers matching the first one's priority and default flag
			Iterator<ResolveInfo> it = list.iterator();
			while (it.hasNext()) {
				ResolveInfo r = it.next();
				if (ri.priority != r.priority || ri.isDefault != r.isDefault) {
					it.remove();
				}
			}
			if (list!=null && list.size() > 0) {
				ResolveInfo resolveInfo = list.get(0);
				// Setting the class name makes the intent explicit, so no app chooser is shown.
				intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
				return intent;
			}
		}

		return null;
	}

	public void ShareWeb(String json) {
		ModuleManager.INSTANCE.shareModule.shareWeb(json);
	}
	public void SaveShareImage(int shareType, String url, String path){
		ModuleManager.INSTANCE.shareModule.saveShareImage(shareType, url, path);
	}

	public void SetWeiXinKey(String json) {
		ModuleManager.INSTANCE.shareModule.setWeiXinKey(json);
	}

	public void ShareMoments(String json) {
		ModuleManager.INSTANCE.shareModule.shareMoments(json);
	}

	public void ShareWeiChat(String json) {
		ModuleManager.INSTANCE.shareModule.shareWeiChat(json);
	}

	public void ShareWeiBo(String json){
		ModuleManager.INSTANCE.shareModule.ShareWeiBo(json);
	}
	public void ShareQQZone(String json){
		ModuleManager.INSTANCE.shareModule.ShareQQZone(json);
	}


	/**
	 * Appends the current time in milliseconds to type, or uses the time alone when type is null:
	 * "img" at time 123 gives "img123".
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	/**
	 * Names the file after the current millisecond time plus ".jpg" and writes it as JPEG at
	 * quality 100. A null bitmap or a null insert URI ends the call early, and Unity is not
	 * notified in those cases.
	 */
	public void SaveImageToGallery(Context context, String path) {
		Bitmap bmp = BitmapFactory.decodeFile(path);
		Log.e(TAG, "SaveImageToGallery path = " + path);
		if (bmp == null) {
			Log.e(TAG, "bmp is null by path = " + path);
			return;
		}
		String filename = System.currentTimeMillis() + ".jpg";
		ContentResolver contentResolver = context.getContentResolver();
		Uri insertUri = UriUtils.createImageUri(unity3DActivity, filename);
		if (insertUri == null) {
			Log.e(TAG, "insertUri is null by fileName = " + filename);
			return;
		}
		OutputStream fos = null;
		try {
			fos = contentResolver.openOutputStream(insertUri);
			// The stream must be flushed before the album refresh so that the scanned entry
			// contains the written bytes.
			bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();

			UriUtils.refreshSystemAlbum(unity3DActivity, insertUri);
		} catch (IOException e) {
			Log.e(TAG, e.toString(), e);
		} finally {
			if (fos != null) {
				try {
					fos.close();
					UnityPlayer.UnitySendMessage("Platform", "OnSaveImageToGallery", "");
				} catch (IOException e) {
					Log.e(TAG, e.toString(), e);
				}
			}
		}
	}

	/**
	 * Static forwarders, so callers need no SDKService instance.
	 */
	public static void UTUpdloadPic(String key, String zone, String bucket, String file, String userFile) {
		ModuleManager.INSTANCE.txUploadModule.utUpdloadPic(key, zone, bucket, file, userFile);
	}

	public static void UTDlePic(String key, String zone, String bucket, String file) {
		ModuleManager.INSTANCE.txUploadModule.utDlePic(key, zone, bucket, file);
	}

	/**
	 * The argument is the URL itself, not JSON, and it opens in the app's own web view activity.
	 */
	public void openUrl(String url) {
		Log.i("openUrl", "openUrl: " + url);
		WebViewActivity.openWebViewActivity(unity3DActivity, 0, url);
	}

        public String callLaoHuApi(String methodName, String param) {
                return CommonSDKManager.INSTANCE.getSDK().callChannelApi(9, methodName, param);
        }

        private WifiManager mWifiManager;
        public void IsWifiEnable() {
                // Reports 0 when the manager was never set, so Unity always receives "1" or "0" on
                // OnWifiEnable.
                boolean isOn = (mWifiManager != null && mWifiManager.isWifiEnabled());
                UnityPlayer.UnitySendMessage("Platform", "OnWifiEnable", "" + (isOn ? 1 : 0));
        }

        public void OpenWifiSetting() {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);

                // unity3DActivity is static and set only by init, so this guard skips the launch
                // before init.
                if (unity3DActivity != null) {
                        unity3DActivity.startActivity(intent);
                }
        }

        /**
         * Called from init before the handler exists, so COS is ready before any Cos* call can be
         * dispatched.
         */
        void InitCos(Context context) { ModuleManager.INSTANCE.cosModule.init(context); }

        public void CosUpload(String param) { ModuleManager.INSTANCE.cosModule.upload(param); }

        public void CosDownload(String param) { ModuleManager.INSTANCE.cosModule.download(param); }

        public void CosDeleteFile(String param) { ModuleManager.INSTANCE.cosModule.deleteFile(param); }

        public void CosCreateDir(String param) { ModuleManager.INSTANCE.cosModule.createDir(param); }

        public void CosDeleteDir(String param) { ModuleManager.INSTANCE.cosModule.deleteDir(param); }

		/**
		 * These four forward the payload unchanged to the fairy module; CloseSprite and HideSprite
		 * take no payload.
		 */
		public void ShowSprite(String param) { ModuleManager.INSTANCE.fairyModule.ShowSprite(param); }

		public void CloseSprite() { ModuleManager.INSTANCE.fairyModule.CloseSprite(); }

		public void HideSprite() { ModuleManager.INSTANCE.fairyModule.HideSprite(); }

		public void SetAvatarUrl(String param) { ModuleManager.INSTANCE.fairyModule.SetAvatarUrl(param); }

}
