/*
 * Base implementation of IActivityModule whose activity and input hooks do nothing, so a subclass
 * overrides only the callbacks it needs and inherits the rest. initApi has to run first, because
 * it stores the host activity and renames the log tag after the concrete class. The input hooks
 * all return false, which reports the event as not consumed.
 */
package com.tortatix.wulin.module.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class ModuleBase implements IActivityModule
{

	/**
	 * Null until initApi supplies the host activity.
	 */
	public Activity             activity  = null;
	public String               TAG       = "WULIN_" + "ModuleBase";

	@Override
    public void initApi(Activity activity) {
        this.activity = activity;
        // The tag is built from the runtime class, so a BatteryModule instance logs as
        // WULIN_BatteryModule. Before initApi runs, the tag stays WULIN_ModuleBase.
        this.TAG = "WULIN_" + getClass().getSimpleName();
    }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.e(TAG, "onCreate");
	}

	@Override
	public void onStart()
	{
	}

	@Override
	public void onRestart()
	{
	}

	@Override
	public void onResume()
	{
	}

	@Override
	public void onPause()
	{
	}

	@Override
	public void onStop()
	{
	}

	@Override
	public void onDestroy()
	{
		Log.e(TAG, "onDestroy");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
    {
    }

	@Override
	public void onNewIntent(Intent intent)
	{
	}

	@Override
	public void onAttachedToWindow()
	{
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent keyEvent)
	{
		// False here means the event is left unhandled, so a module that wants to consume keys or
		// touches must override these methods.
		return false;
	}

	@Override
	public boolean onKeyUp(int i, KeyEvent keyEvent)
	{
		return false;
	}

	@Override
	public boolean onKeyDown(int i, KeyEvent keyEvent)
	{
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return false;
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event)
	{
		return false;
	}

	@Override
	public void onTrimMemory(int level)
	{
	}

    @Override
    public void onDetachedFromWindow() {

    }

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

	}

	@Override
	public void onUnityInit() {

	}
}
