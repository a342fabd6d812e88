/*
 * Single shared hub that builds every feature module once and relays the host activity's callbacks
 * to them. Lifecycle, result, permission, configuration, memory and Unity-init callbacks are
 * broadcast to each module in the order of the modules list, with no early stop. Key, touch and
 * motion events are not broadcast. They go to one module, unityModule, except the back key, which
 * goes to sdkModule, and that module's return value is the answer. initApi has to come before the
 * other callbacks, since modules hold no activity until it runs.
 */
package com.tortatix.wulin.module.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.unity3d.player.UnityPlayer;
import com.tortatix.wulin.module.AudioRecordModule;
import com.tortatix.wulin.module.BatteryModule;
import com.tortatix.wulin.module.BrightnessModule;
import com.tortatix.wulin.module.BuglyModule;
import com.tortatix.wulin.module.CommonModule;
import com.tortatix.wulin.module.CosModule;
import com.tortatix.wulin.module.DaKeFuModule;
import com.tortatix.wulin.module.FairyModule;
import com.tortatix.wulin.module.FatigueModule;
import com.tortatix.wulin.module.FunctionModule;
import com.tortatix.wulin.module.LiveShowModule;
import com.tortatix.wulin.module.PermissionModule;
import com.tortatix.wulin.module.PickImageModule;
import com.tortatix.wulin.module.PushNotificationModule;
import com.tortatix.wulin.module.SDKModule;
import com.tortatix.wulin.module.ScreenAdaptModule;
import com.tortatix.wulin.module.ScreenRecordModule;
import com.tortatix.wulin.module.ShareModule;
import com.tortatix.wulin.module.TXUploadModule;
import com.tortatix.wulin.module.UnityModule;
import com.tortatix.wulin.module.VoiceModule;
import com.tortatix.wulin.module.WebActivityModule;

import java.util.ArrayList;
import java.util.List;

public enum ModuleManager implements IActivityModule
{
	/**
	 * The enum constant makes this the only instance. Its constructor runs once, when the enum
	 * class is first used, so every module exists before any callback arrives.
	 */
	INSTANCE;
	private final String  TAG = "WULIN_" + "ModuleManager";
	/**
	 * Null until initApi stores the host activity.
	 */
	public Activity       activity = null;
	/**
	 * Public handles on modules that other code reaches directly. Each is the same object that is
	 * registered in modules, so it also receives the broadcasts.
	 */
	public BuglyModule buglyModule = null;
	public SDKModule sdkModule  = null;
	public UnityModule unityModule = null;
	public FairyModule fairyModule = null;
	public PushNotificationModule pushNotificationModule = null;
	public CosModule cosModule = null;
	public TXUploadModule txUploadModule = null;
	public ShareModule shareModule = null;
	public PermissionModule permissionModule = null;
	public PickImageModule pickImageModule = null;
	public WebActivityModule webActivityModule = null;
	public LiveShowModule liveShowModule = null;
	public ScreenAdaptModule screenAdaptModule = null;
	public FatigueModule fatigueModule = null;
	public AudioRecordModule audioRecordModule = null;
	public CommonModule commonModule = null;
	public FunctionModule functionModule = null;
	public DaKeFuModule daKeFuModule = null;

	/**
	 * The order of this list decides the order in which every broadcast reaches the modules.
	 */
	List<ModuleBase>      modules = new ArrayList<ModuleBase>();

	/**
	 * Each request code is this base plus a multiple of 100, e.g. START_ALBUM_REQUESTCODE is 12178
	 * and START_ORG_ALBUM_REQUESTCODE is 12878. The offsets 100 to 800 all differ, even though
	 * DRAW_OVERLAY (+500) is declared after WRITE_SETTING (+600), so no two codes share a value.
	 */
	public static final int REQUEST_CODE_DELTA      = 12078;
	public static final int START_ALBUM_REQUESTCODE      = REQUEST_CODE_DELTA + 100;
	public static final int CAMERA_WITH_DATA       = REQUEST_CODE_DELTA + 200;
	public static final int CROP_RESULT_CODE       = REQUEST_CODE_DELTA + 300;
	public static final int RECORD_SCREEN_CODE     = REQUEST_CODE_DELTA + 400;
	public static final int WRITE_SETTING_REQUEST_CODE = REQUEST_CODE_DELTA + 600;
	public static final int DRAW_OVERLAY_REQUEST_CODE = REQUEST_CODE_DELTA + 500;
	public static final int APPLICATION_DETAILS_SETTING_CODE = REQUEST_CODE_DELTA + 700;
	public static final int START_ORG_ALBUM_REQUESTCODE      = REQUEST_CODE_DELTA + 800;


	/**
	 * Creates every module that has a field first, then fills the list. ScreenRecordModule,
	 * BrightnessModule, BatteryModule and VoiceModule are created inline and are reachable only
	 * through the broadcasts.
	 */
	ModuleManager()
	{
		buglyModule = new BuglyModule();
		sdkModule = new SDKModule();
		unityModule = new UnityModule();
		fairyModule = new FairyModule();
		pushNotificationModule = new PushNotificationModule();
		cosModule = new CosModule();
		txUploadModule = new TXUploadModule();
		shareModule = new ShareModule();
		permissionModule = new PermissionModule();
		pickImageModule = new PickImageModule();
		webActivityModule = new WebActivityModule();
		liveShowModule = new LiveShowModule();
		screenAdaptModule = new ScreenAdaptModule();
		fatigueModule = new FatigueModule();
		audioRecordModule = new AudioRecordModule();
		commonModule = new CommonModule();
		functionModule = new FunctionModule();
		daKeFuModule = new DaKeFuModule();


		// buglyModule goes first and sdkModule comes before unityModule, so both see each
		// broadcast ahead of the rest.
		modules.add(buglyModule);
        modules.add(sdkModule);
		modules.add(unityModule);
		modules.add(fairyModule);
        modules.add(new ScreenRecordModule());
        modules.add(new BrightnessModule());
        modules.add(new BatteryModule());
        modules.add(pickImageModule);
		modules.add(pushNotificationModule);
		modules.add(cosModule);
		modules.add(txUploadModule);
		modules.add(shareModule);
        modules.add(new VoiceModule());
        modules.add(permissionModule);
        modules.add(webActivityModule);
        modules.add(liveShowModule);
        modules.add(screenAdaptModule);
        modules.add(fatigueModule);
		modules.add(audioRecordModule);
        modules.add(commonModule);
        modules.add(functionModule);
		modules.add(daKeFuModule);
    }

	@Override
	public void initApi(Activity activity)
	{
		Log.e(TAG, "initApi");
		this.activity = activity;
		// Every module gets the same activity here. Calling any other broadcast first reaches
		// modules whose activity is still null.
		for(ModuleBase module : modules)
		{
			module.initApi(activity);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.e(TAG, "onCreate");
		for(ModuleBase module : modules)
		{
			module.onCreate(savedInstanceState);
		}
	}

	@Override
	public void onStart()
	{
		for(ModuleBase module : modules)
		{
			module.onStart();
		}
	}

	@Override
	public void onRestart()
	{
		for(ModuleBase module : modules)
		{
			module.onRestart();
		}
	}

	@Override
	public void onResume()
	{
		for(ModuleBase module : modules)
		{
			module.onResume();
		}
	}

	@Override
	public void onPause()
	{
		for(ModuleBase module : modules)
		{
			module.onPause();
		}
	}

	@Override
	public void onStop()
	{
		for(ModuleBase module : modules)
		{
			module.onStop();
		}
	}

	@Override
	public void onDestroy()
	{
		Log.e(TAG, "onDestroy");
		for(ModuleBase module : modules)
		{
			module.onDestroy();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Every module sees every result, whatever the requestCode. The distinct request codes
		// above are what tell one caller's result from another's.
		for(ModuleBase module : modules)
		{
			module.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		for(ModuleBase module : modules)
		{
			module.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		for(ModuleBase module : modules)
		{
			module.onWindowFocusChanged(hasFocus);
		}
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		for(ModuleBase module : modules)
		{
			module.onNewIntent(intent);
		}
	}

	@Override
	public void onAttachedToWindow()
	{
		for(ModuleBase module : modules)
		{
			module.onAttachedToWindow();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent keyEvent)
	{
		// Only unityModule sees key dispatches, and its answer is returned as is. That answer is
		// false from the base class unless it is overridden.
		return unityModule.dispatchKeyEvent(keyEvent);
	}

	@Override
	public boolean onKeyUp(int i, KeyEvent keyEvent)
	{
		return unityModule.onKeyUp(i, keyEvent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent)
	{
		// The back key is logged and diverted to sdkModule, and every other key goes to
		// unityModule, so exactly one module handles each key down.
		if(KeyEvent.KEYCODE_BACK == keyCode) {
			Log.e(TAG, "onKeyDown : keyCode = " + keyCode + ", keyEvent = " + keyEvent);
			return sdkModule.onKeyDown(keyCode, keyEvent);
		}else {
			return unityModule.onKeyDown(keyCode, keyEvent);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return unityModule.onTouchEvent(event);
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event)
	{
		return unityModule.onGenericMotionEvent(event);
	}

	@Override
	public void onTrimMemory(int level)
	{
		for(ModuleBase module : modules)
		{
			module.onTrimMemory(level);
		}
		// After the modules, the level is also passed to Unity as text. For example, level 15
		// becomes the message "15" for method OnReceiveLowMemory on the Platform object.
		UnityPlayer.UnitySendMessage("Platform", "OnReceiveLowMemory", String.valueOf(level));
	}

    @Override
    public void onDetachedFromWindow() {
		for(ModuleBase module : modules)
		{
			module.onDetachedFromWindow();
		}
    }

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		for(ModuleBase module : modules)
		{
			module.onSaveInstanceState(outState);
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		for(ModuleBase module : modules)
		{
			module.onRestoreInstanceState(savedInstanceState);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		for(ModuleBase module : modules)
		{
			module.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

    @Override
    public void onUnityInit() {
        // Broadcast like the lifecycle hooks. The base implementation does nothing, so only
        // modules that override it react.
        for(ModuleBase module : modules)
        {
            module.onUnityInit();
        }
    }
}
