/*
 * Declares the lifecycle, input, result and permission callbacks a module implements, with the
 * same names and signatures as Activity's own methods, plus initApi to hand over the Activity and
 * onUnityInit.
 */
package com.tortatix.wulin.module.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

/** The activity hooks every game module receives from UnityPlayerActivity through ModuleManager. */
public interface IActivityModule {
    /**
     * initApi is the one hook that carries the Activity itself; the other callbacks receive only
     * their event data.
     */
    void initApi(Activity activity);

    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onConfigurationChanged(Configuration newConfig);

    void onWindowFocusChanged(boolean hasFocus);

    void onNewIntent(Intent intent);

    void onAttachedToWindow();

    void onDetachedFromWindow();

    /**
     * For the boolean input hooks, as in the Activity methods they share names with, true means
     * the event was handled.
     */
    boolean dispatchKeyEvent(KeyEvent keyEvent);

    boolean onKeyUp(int keyCode, KeyEvent keyEvent);

    boolean onKeyDown(int keyCode, KeyEvent keyEvent);

    boolean onTouchEvent(MotionEvent event);

    boolean onGenericMotionEvent(MotionEvent event);

    void onTrimMemory(int level);

    void onSaveInstanceState(Bundle outState);

    void onRestoreInstanceState(Bundle savedInstanceState);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    /**
     * onUnityInit is the only method here with no Activity counterpart.
     */
    void onUnityInit();
}
