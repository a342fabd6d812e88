/*
 * A single shared instance holds the listeners and callbacks that the SDK's callers register, and
 * turns integer event and result codes into calls on them. Code 0 means success and any other code
 * is passed on as an error code with its message. Pending send-message callbacks wait in a map
 * keyed by string until they are fetched or removed. A null listener or callback is skipped
 * silently, so results that arrive before registration are dropped.
 */
package com.sdk.mxsdk.im.core;

import com.sdk.mxsdk.MXCallBack;
import com.sdk.mxsdk.MXListener;
import com.sdk.mxsdk.MXValueCallBack;
import com.sdk.mxsdk.bean.MXMessageCallbackResult;
import com.sdk.mxsdk.im.core.bean.StandardBaseResult;
import com.sdk.mxsdk.im.core.util.Logger;

import java.util.HashMap;

public class CorePlatform {

    /**
     * 默认
     */
    public static final int NETWORK_DEFAULT = 0;
    /**
     * 4g,5g
     */
    public static final int NETWORK_4G_5G = 1;
    /**
     * wifi
     */
    public static final int NETWORK_WIFI = 2;


    private static final String TAG = "CorePlatform";
    /**
     * Created eagerly when the class loads; the private constructor keeps this the only instance.
     */
    private static final CorePlatform INSTANCE = new CorePlatform();

    public static CorePlatform getInstance() {
        return INSTANCE;
    }

    private boolean initState = false;

    /**
     * Only one listener or callback of each kind is held, so each setter replaces the earlier one
     * and passing null turns that notification off.
     */
    MXListener.MXMessageCancelListener onCancelEventListener;

    MXListener.MXConnectListener onConnListener;

    MXCallBack loginCallBack;

    MXCallBack logoutCallBack;

    private CorePlatform() {

    }

    public boolean isInitState() {
        return initState;
    }

    public void setInitState(boolean initState) {
        this.initState = initState;
    }

    public MXListener.MXMessageCancelListener getOnCancelEventListener() {
        return onCancelEventListener;
    }

    public void setMessageCancelListener(MXListener.MXMessageCancelListener onCancelEventListener) {
        this.onCancelEventListener = onCancelEventListener;
    }

    public void setConnectListener(MXListener.MXConnectListener onConnListener) {
        this.onConnListener = onConnListener;
    }

    //-------000000发送消息相关-0000000--------//

    HashMap<String, MXValueCallBack<MXMessageCallbackResult>> messageResultHashMap
            = new HashMap<>();

    /**
     * A null callback is not stored, so a key that had no earlier entry still maps to nothing. A
     * repeated key replaces the earlier callback.
     */
    public synchronized void addMessageCallBack(String key, MXValueCallBack<MXMessageCallbackResult> callback) {
        if (callback != null) {
            messageResultHashMap.put(key, callback);
        }
        Logger.d(TAG, "size = " + messageResultHashMap.size());
    }

    /**
     * Removing a key that is not present does nothing apart from the size log.
     */
    public synchronized void removeMessageCallBack(String key) {
        if (messageResultHashMap.containsKey(key)) {
            messageResultHashMap.remove(key);
        }
        Logger.d(TAG, " size = " + messageResultHashMap.size());
    }

    /**
     * Returns null for an unknown key; the onSuccess and onError helpers accept null and then do
     * nothing.
     */
    public synchronized MXValueCallBack<MXMessageCallbackResult> getMessageCallBack(String key) {
        return messageResultHashMap.get(key);
    }
    //-------000000结束 发送消息相关-0000000--------//

    //-------1111111 事件回调相关-1111111--------//
    public void onConnListenerResult(int event, String message) {
        if (onConnListener == null) {
            return;
        }
        // Only 0 and 2 have their own branch. Every other value, such as 1 (timeout) or 3
        // (disconnect), goes to onConnectFailed with the raw event code, so event 3 gives
        // onConnectFailed(3, message).
        switch (event) {
            case MXEvent.PWIMEVENT_NETWORK_CONNECTING:
                onConnListener.onConnecting();
                break;
            case MXEvent.PWIMEVENT_NETWORK_SUCCESS:
                onConnListener.onConnectSuccess();
                break;
            default:
                onConnListener.onConnectFailed(event, message);
                break;
        }
    }

    //-----------2222222222222登录成功 和失败---------//

    public void setLoginCallBack(MXCallBack loginCallBack) {
        this.loginCallBack = loginCallBack;
    }

    /**
     * The callback stays registered after it fires, so a later result reaches the same callback,
     * for example code 6 calls onError(6, message).
     */
    public void loginCallBack(int code, String message) {
        if (loginCallBack == null) {
            return;
        }
        if (code == 0) {
            //如果成功
            loginCallBack.onSuccess();

        } else {
            //如果不成功
            loginCallBack.onError(code, message);
        }
    }

    public void setLogoutCallBack(MXCallBack logoutCallBack) {
        this.logoutCallBack = logoutCallBack;
    }

    public void logoutCallBack(int code, String message) {
        if (logoutCallBack == null) {
            return;
        }
        //注销这里 不进行状态的修改
        if (code == 0) {
            //如果成功
            logoutCallBack.onSuccess();
        } else {
            //如果失败
            logoutCallBack.onError(code, message);
        }

    }

    /**
     * A null result is reported as error -1 with "result is null". A result with code 0 calls
     * onSuccess, and any other code is forwarded with the result's own message.
     */
    public void callBack(MXCallBack callback, StandardBaseResult result) {
        if (result == null) {
            CorePlatform.getInstance().onError(callback, -1, "result is null");
            return;
        }
        if (result.getCode() == 0) {
            CorePlatform.getInstance().onSuccess(callback);
        } else {
            CorePlatform.getInstance().onError(callback, result.getCode(),
                    result.getMessage());
        }
    }

    /**
     * On success the result's payload is passed to onSuccess unchecked, so its runtime type must
     * match what the caller's callback expects.
     */
    public void callBack(MXValueCallBack callback, StandardBaseResult result) {
        if (result == null) {
            CorePlatform.getInstance().onError(callback,
                    -1, "result is null");
            return;
        }
        if (result.getCode() == 0) {
            CorePlatform.getInstance().onSuccess(callback, result.getResult());
        } else {
            CorePlatform.getInstance().onError(callback, result.getCode(),
                    result.getMessage());
        }
    }

    //-----------2222222222222end 事件回调相关------------//

    //-----------内部回调的接口调用----------//

    public synchronized void onError(MXCallBack callback, int errorCode, String errorMessage) {
        if (callback != null) {
            callback.onError(errorCode, errorMessage);
        }
    }

    public synchronized void onSuccess(MXCallBack callback) {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public synchronized <T> void onError(MXValueCallBack<T> callback, int errorCode, String errorMessage) {
        if (callback != null) {
            callback.onError(errorCode, errorMessage);
        }
    }

    public synchronized <T> void onSuccess(MXValueCallBack<T> callback, T value) {
        if (callback != null) {
            callback.onSuccess(value);
        }
    }
}
