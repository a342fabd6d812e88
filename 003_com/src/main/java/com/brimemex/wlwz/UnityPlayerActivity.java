/*
 * Game activity that hands almost every lifecycle, input and system callback to
 * ModuleManager.INSTANCE. onCreate sets up ModuleManager and its buglyModule before the activity's
 * own creation, then starts an SDKService and forwards creation last. Lifecycle callbacks call
 * super first and then forward, while key, touch and generic motion events are answered by
 * ModuleManager alone.
 */
package com.brimemex.wlwz;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

import com.tortatix.wulin.module.core.ModuleManager;
import com.wm.shh.wl.SDKService;

public class UnityPlayerActivity extends Activity {

    private String TAG = "WULIN_" + "UnityPlayerActivity";

    @Override protected void onCreate(Bundle bundle) {
        Log.e(TAG, "onCreate : this = " + this);
        // ModuleManager receives this activity and buglyModule is initialised before
        // super.onCreate, so both are ready before the framework's own creation work for this
        // activity.
        ModuleManager.INSTANCE.initApi(this);
        ModuleManager.INSTANCE.buglyModule.init();
        // The no-title feature must be requested before content is added, so this call also comes
        // before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(bundle);
        // Keeps the screen on while this activity's window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFormat(2);
        SDKService mService = new SDKService();
        // The SDKService is held only in this local variable; init receives this activity.
        mService.init(this);
        // Modules receive onCreate last, after the window and SDK setup above.
        ModuleManager.INSTANCE.onCreate(bundle);
    }

    @Override protected void onActivityResult(int reqcode, int resCode, Intent data) {
        Log.e(TAG, "onActivityResult run resCode = " + resCode + ", reqcode = " + reqcode);
        super.onActivityResult(reqcode, resCode, data);
        // Results are forwarded after the activity's own handling. Each lifecycle method below
        // keeps the same order: super first, then ModuleManager.
        ModuleManager.INSTANCE.onActivityResult(reqcode, resCode, data);
    }

    @Override protected void onStart() {
        Log.e(TAG, "onStart run this : " + this);
        super.onStart();
        ModuleManager.INSTANCE.onStart();
    }

    @Override protected void onRestart() {
        Log.e(TAG, "onReStart run this : " + this);
        super.onRestart();
        ModuleManager.INSTANCE.onRestart();
    }

    @Override protected void onDestroy() {
        Log.e(TAG, "onDestroy run this : " + this);
        super.onDestroy();
        ModuleManager.INSTANCE.onDestroy();
    }

    @Override protected void onPause() {
        Log.e(TAG, "onPause run this : " + this);
        super.onPause();
        ModuleManager.INSTANCE.onPause();
    }

    @Override protected void onResume() {
        Log.e(TAG, "onResume run this : " + this);
        super.onResume();
        ModuleManager.INSTANCE.onResume();
    }

    @Override protected void onStop() {
        Log.e(TAG, "onStop run this : " + this);
        super.onStop();
        ModuleManager.INSTANCE.onStop();
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        Log.e(TAG, "onConfigurationChanged : config = " + newConfig);
        super.onConfigurationChanged(newConfig);
        ModuleManager.INSTANCE.onConfigurationChanged(newConfig);
    }

    @Override public void onWindowFocusChanged(boolean hasFocus) {
        Log.e(TAG, "onWindowFocusChanged : foucus = " + hasFocus);
        super.onWindowFocusChanged(hasFocus);
        ModuleManager.INSTANCE.onWindowFocusChanged(hasFocus);
    }

    @Override public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_MULTIPLE events go straight to ModuleManager. Others take the normal path,
        // where super dispatches to onKeyDown and onKeyUp below, which forward to ModuleManager
        // anyway.
        return event.getAction() == KeyEvent.ACTION_MULTIPLE ? ModuleManager.INSTANCE.dispatchKeyEvent(event) : super.dispatchKeyEvent(event);
    }

    @Override public boolean onKeyUp(int keyCode, KeyEvent event) {
        // super is not called, so ModuleManager's return value alone decides whether the key was
        // handled.
        return ModuleManager.INSTANCE.onKeyUp(keyCode, event);
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        return ModuleManager.INSTANCE.onKeyDown(keyCode, event);
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        // Touch events are likewise answered only by ModuleManager, without super.
        return ModuleManager.INSTANCE.onTouchEvent(event);
    }

    @Override public boolean onGenericMotionEvent(MotionEvent event) {
        Log.e(TAG, "onGenericMotionEvent run");
        return ModuleManager.INSTANCE.onGenericMotionEvent(event);
    }

    @Override protected void onNewIntent(Intent intent) {
        Log.e(TAG, "onNewIntent : this = " + this);
        super.onNewIntent(intent);
        ModuleManager.INSTANCE.onNewIntent(intent);
    }

    @Override public void onAttachedToWindow() {
        Log.e(TAG, "onAttachedToWindow run this : " + this);
        super.onAttachedToWindow();
        ModuleManager.INSTANCE.onAttachedToWindow();
    }

    @Override public void onDetachedFromWindow() {
        Log.e(TAG, "onDetachedFromWindow run this : " + this);
        super.onDetachedFromWindow();
        ModuleManager.INSTANCE.onDetachedFromWindow();
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        Log.e(TAG, "onSaveInstanceState run this : " + this);
        super.onSaveInstanceState(outState);
        ModuleManager.INSTANCE.onSaveInstanceState(outState);
    }

    @Override public void onRestoreInstanceState(Bundle savedInstanceState) {
        Log.e(TAG, "onRestoreInstanceState run this : " + this);
        super.onRestoreInstanceState(savedInstanceState);
        ModuleManager.INSTANCE.onRestoreInstanceState(savedInstanceState);
    }

    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results reach the modules after the activity's own handling.
        ModuleManager.INSTANCE.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override public void onTrimMemory(int level) {
        Log.e(TAG, "onTrimMemory run this : " + this + ", level = " + level);
        super.onTrimMemory(level);
        ModuleManager.INSTANCE.onTrimMemory(level);
    }
}
