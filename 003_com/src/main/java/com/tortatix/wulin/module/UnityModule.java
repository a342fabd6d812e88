/*
 * Hosts the Unity player inside the activity: onCreate builds a UnityPlayer, makes it the content
 * view and gives it focus, and the other overrides pass lifecycle, configuration, focus and input
 * events on to that same player. The input overrides call super but discard its result and return
 * whatever injectEvent reports.
 */
package com.tortatix.wulin.module;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.unity3d.player.UnityPlayer;
import com.tortatix.wulin.module.core.ModuleBase;

/**
 * 内置Unity引擎，负责Activity与Unity的交互
 */
public class UnityModule extends ModuleBase {

    /**
     * Null until onCreate; every other method uses it without a check, so onCreate must run first.
     */
    public UnityPlayer mUnityPlayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mUnityPlayer = new UnityPlayer(activity);
        // The player becomes the activity's content view, so it fills the activity window.
        activity.setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
    }

    // Resume Unity
    @Override
    public void onResume() {
        super.onResume();
        mUnityPlayer.resume();
    }

    // Pause Unity
    @Override
    public void onPause() {
        super.onPause();
        mUnityPlayer.pause();
    }

    // This ensures the layout will be correct.
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    // Notify Unity of the focus change.
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    // Forward key events to UnityPlayer
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The superclass result is ignored; the event counts as handled only if Unity reports it
        // so.
        super.dispatchKeyEvent(event);
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        super.onKeyUp(keyCode, event);
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        super.onKeyDown(keyCode, event);
        return mUnityPlayer.injectEvent(event);
    }

    // Pass any events not handled by (unfocused) views straight to UnityPlayer
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        super.onGenericMotionEvent(event);
        return mUnityPlayer.injectEvent(event);
    }

    public void quit(){
        mUnityPlayer.quit();
    }
}
