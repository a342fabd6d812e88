/*
 * Main game activity, built on a Cocos2d-x activity base that also calls initSdk. onCreate saves
 * this instance in a static field, passes the activity to each helper class and keeps the screen
 * on. Each lifecycle callback and activity result is passed to the SDK only when
 * QucikSdkHelper.instance is non-null. logo writes text to a single shared log stream that is
 * opened on first use and closed in onDestroy.
 */
package com.ixtetia.battleships;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.qk.game.cocos2dx.QKCocos2dxActivity;
import com.quicksdk.Sdk;
import com.quicksdk.User;

import java.io.FileOutputStream;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class MainActivity extends QKCocos2dxActivity {
	/**
	 * Holds the most recently created activity; it is set in onCreate.
	 */
	public static MainActivity instance;
	private static FileOutputStream fos;
	@Override
	public void initSdk(Activity mainActivity) {
		System.out.println("sdk init");
		QucikSdkHelper.init(this);
        Sdk.getInstance().init(this, "YOUR_PRODUCT_CODE","YOUR_PRODUCT_KEY"); 
	}
	private void initHelper(){
		NetHelper.init(this);
		DecompressHelper.init(this);
		AppHelper.init(this);
		DeviceHelper.init(this);
		XGPushHelper.init(this);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		initHelper();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Requests an RGB565 surface with no alpha, a 16-bit depth buffer and an 8-bit stencil
        // buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

        return glSurfaceView;
    }
	public void toLogin() {
	// 调用登录接口
	logo("sdk tologin  \n");
	System.out.println("to login ");
	User.getInstance().login(this);
	
	// 将当前界面重新带到前台
	Intent intent =new Intent(this,MainActivity.class);
    // With this flag an existing activity is moved to the front and receives the intent in
    // onNewIntent, instead of a new copy being started.
    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    startActivity(intent);
 
	}
	public static void logo(String text){
		try{
		Long time = System.currentTimeMillis();
		String filename = "xiaojingling2.log";
		String dir = "/mnt/sdcard/";
		// The stream is opened only once per process, and opening it truncates any old file, so
		// one run's log replaces the previous one; all errors are swallowed so that logging never
		// throws to its caller.
		if(fos == null){
			fos = new FileOutputStream(dir + filename);
		}
		fos.write(text.getBytes());   
		fos.flush();
		}catch(Exception e){
		};
		return;
		}
	
	
	@Override
	protected void onNewIntent(Intent intent) {
	    super.onNewIntent(intent);
	    // Replacing the stored intent makes later getIntent calls return this newer intent.
	    setIntent(intent);
	    if(QucikSdkHelper.instance != null)
	    Sdk.getInstance().onNewIntent(intent);
	}
	
	private static boolean firstStart;
	@Override
	protected void onStart() {
		super.onStart();
		
		if(QucikSdkHelper.instance != null) Sdk.getInstance().onStart(this);
		
		if(firstStart){
			firstStart = false;
		}
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		if(QucikSdkHelper.instance != null) Sdk.getInstance().onRestart(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(QucikSdkHelper.instance != null) Sdk.getInstance().onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		if(QucikSdkHelper.instance != null) Sdk.getInstance().onPause(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
		if(QucikSdkHelper.instance != null) Sdk.getInstance().onStop(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(QucikSdkHelper.instance != null) Sdk.getInstance().onDestroy(this);
		// Setting the field back to null lets a later logo call open the file again.
		if(fos!=null){try{fos.close();}catch(Exception e){}fos=null;}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	// 将结果转发给SDK
		super.onActivityResult(requestCode, resultCode, data);

		if(QucikSdkHelper.instance != null) Sdk.getInstance().onActivityResult(this, requestCode, resultCode, data);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	@Override
	public void onPointerCaptureChanged(boolean hasCapture) {
		
	}
	
}
