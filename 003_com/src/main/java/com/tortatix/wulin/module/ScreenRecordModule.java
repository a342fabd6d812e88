/*
 * Bridges a ScreenRecorder to Unity: onCreate builds the recorder for the host activity and
 * registers a callback, and that callback turns every recorder outcome into a UnitySendMessage to
 * the "Platform" game object. onActivityResult and onDestroy hand the activity's events on to the
 * same recorder, so they rely on onCreate having run first.
 */
package com.tortatix.wulin.module;

import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;
import com.tortatix.wulin.module.core.ModuleBase;
import com.tortatix.wulin.screenrecorder.ScreenRecorder;

/**
 * 录屏模块
 */
public class ScreenRecordModule extends ModuleBase{

    /**
     * Stays null until onCreate; the lifecycle overrides below dereference it without a check.
     */
    private ScreenRecorder mScreenRecorder = null;

    /**
     * Each of the seven methods passes its one string argument through unchanged and uses its own
     * name as the Unity method name, so renaming a method here changes the message Unity must
     * listen for.
     */
    private ScreenRecorder.ScreenRecordCallback mScreenRecordCallBack = new ScreenRecorder.ScreenRecordCallback() {
        @Override
        public void OnScreenRecordStopSuccess(String filePath) {
            UnityPlayer.UnitySendMessage("Platform", "OnScreenRecordStopSuccess", filePath);
        }

        @Override
        public void OnScreenRecordStopFail(String errMsg) {
            UnityPlayer.UnitySendMessage("Platform", "OnScreenRecordStopFail", errMsg);
        }

        @Override
        public void OnScreenRecordStartSuccess(String errMsg) {
            UnityPlayer.UnitySendMessage("Platform", "OnScreenRecordStartSuccess", errMsg);
        }

        @Override
        public void OnScreenRecordStartFail(String errMsg) {
            UnityPlayer.UnitySendMessage("Platform", "OnScreenRecordStartFail", errMsg);

        }

        @Override
        public void OnScreenRecordError(String errMsg) {
            UnityPlayer.UnitySendMessage("Platform", "OnScreenRecordError", errMsg);
        }

        @Override
        public void OnScreenRecordCancelSuccess(String errMsg) {
            UnityPlayer.UnitySendMessage("Platform", "OnScreenRecordCancelSuccess", errMsg);
        }

        @Override
        public void OnScreenRecordCancelFail(String errMsg) {
            UnityPlayer.UnitySendMessage("Platform", "OnScreenRecordCancelFail", errMsg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mScreenRecorder = new ScreenRecorder(activity);
        mScreenRecorder.setCallBack(mScreenRecordCallBack);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        mScreenRecorder.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Super runs first, then every result is passed on to the recorder, with no request-code
        // check here.
        mScreenRecorder.onActivityResult(requestCode, resultCode, data);
    }
}
