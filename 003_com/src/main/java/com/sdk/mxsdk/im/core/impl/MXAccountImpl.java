/*
 * Implements the account API on top of the native layer. Each method checks that the SDK is
 * initialised and that its arguments are present, then starts a native request. Login and logout
 * store their callback on CorePlatform before the native call instead of passing it along. The
 * query and push-token methods instead give the native layer a response listener, which parses the
 * JSON reply and posts the outcome to the main thread through mHandler. Failures found before any
 * native call go through CorePlatform.onError, with -2 for not initialised and -3 for a missing
 * argument.
 */
package com.sdk.mxsdk.im.core.impl;

import android.os.Handler;
import android.os.Looper;

import com.brimemex.google.gson.reflect.TypeToken;
import com.sdk.mxsdk.MXAccountAPI;
import com.sdk.mxsdk.MXCallBack;
import com.sdk.mxsdk.MXValueCallBack;
import com.sdk.mxsdk.im.core.CorePlatform;
import com.sdk.mxsdk.im.core.MXResponseEvent;
import com.sdk.mxsdk.im.core.Native;
import com.sdk.mxsdk.im.core.bean.IMUserOnlineState;
import com.sdk.mxsdk.im.core.bean.StandardBaseResult;
import com.sdk.mxsdk.im.core.helpler.JsonHelper;
import com.sdk.mxsdk.im.core.util.DeviceUtil;
import com.sdk.mxsdk.im.core.util.Logger;
import com.sdk.mxsdk.im.core.util.StringUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class MXAccountImpl implements MXAccountAPI, InvocationHandler {
    private static final String TAG = MXAccountImpl.class.getName();

    /**
     * Acts as a dynamic proxy handler by calling the same method on this instance. Exceptions from
     * that method reach the caller wrapped in InvocationTargetException.
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        return method.invoke(this, args);
    }

    /**
     * Bound to the main looper, so every parsed response callback from this class runs on the main
     * thread.
     */
    private Handler mHandler;

    public MXAccountImpl() {
        mHandler = new Handler(Looper.getMainLooper());
    }


    @Override
    public void login(String uid, String token, final MXCallBack callback) {
        if (!CorePlatform.getInstance().isInitState()) {
            CorePlatform.getInstance().onError(callback, -2, "MXSdk not init！");
            return;
        }
        // A uid that StringUtils.isNullOrEmpty rejects fails with -3 before any callback is
        // registered or any native call is made.
        if (StringUtils.isNullOrEmpty(uid)) {
            CorePlatform.getInstance().onError(callback, -3, "uid is null");
            return;
        }
        if (StringUtils.isNullOrEmpty(token)) {
            CorePlatform.getInstance().onError(callback, -3, "token is null");
            return;
        }
        // Registered before the native login, so the stored callback is already in place when the
        // outcome is reported.
        CorePlatform.getInstance().setLoginCallBack(callback);
        Logger.d(TAG, "login 0000000000000");
        Native.pwim_login(uid, token);
    }

    @Override
    public void logout(MXCallBack callback) {
        if (!CorePlatform.getInstance().isInitState()) {
            CorePlatform.getInstance().onError(callback, -2, "MXSdk not init！");
            return;
        }
        CorePlatform.getInstance().setLogoutCallBack(callback);
        Native.pwim_logout();
    }

    @Override
    public void queryUserIsOnline(String uid, final MXValueCallBack<Boolean> callBack) {
        // Unlike login, a null callback here ends the call with only a log entry, since there
        // would be nowhere to deliver the answer.
        if (callBack == null) {
            Logger.e(TAG, "callback is null");
            return;
        }
        if (!CorePlatform.getInstance().isInitState()) {
            CorePlatform.getInstance().onError(callBack, -2, "MXSdk not init！");
            return;
        }
        Logger.d(TAG, "queryUid = " + uid);
        Native.pwim_request_userState(uid, new MXResponseEvent() {
            @Override
            public void onResponse(int request, int code, final String result, Object userData) {
                Logger.d(TAG, "request = " + request + " code = " + code + " result = " + result);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reply mapping: an unparsable reply gives -1 "result is null". Code 0
                        // with no result body counts as offline (false), and code 0 with a body
                        // returns its online flag. Any other code is passed on with the server's
                        // message.
                        StandardBaseResult<IMUserOnlineState> resultBean = JsonHelper.fromJson(result, new TypeToken<StandardBaseResult<IMUserOnlineState>>() {
                        });
                        if (resultBean != null) {
                            if (resultBean.getCode() == 0) {
                                if (resultBean.getResult() != null) {
                                    CorePlatform.getInstance().onSuccess(callBack, resultBean.getResult().isOnline());
                                } else {
                                    CorePlatform.getInstance().onSuccess(callBack, false);
                                }
                            } else {
                                CorePlatform.getInstance().onError(callBack, resultBean.getCode(), resultBean.getMessage());
                            }
                        } else {
                            CorePlatform.getInstance().onError(callBack, -1, "result is null");
                        }
                    }
                });
            }
        }, MXSdkImpl.sContext);
    }

    @Override
    public void reportPushToken(int deviceType, int stage, String deviceToken, final MXCallBack callBack) {
        if (!CorePlatform.getInstance().isInitState()) {
            CorePlatform.getInstance().onError(callBack, -2, "MXSdk not init！");
            return;
        }
        if (StringUtils.isNullOrEmpty(deviceToken)) {
            // The message embeds the value, so a null token reads "deviceToken is null" and an
            // empty one reads "deviceToken is ".
            CorePlatform.getInstance().onError(callBack, -3, "deviceToken is " + deviceToken);
            return;
        }
        Native.pwim_request_register_deviceinfo(deviceType, stage, deviceToken, DeviceUtil.getSystemVersion(), new MXResponseEvent() {
            @Override
            public void onResponse(int request, int code, final String result, Object userData) {
                Logger.d(TAG, "request = " + request + " code = " + code + " result = " + result);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The null-callback check runs only after the reply arrives, so the device
                        // registration is still sent when no callback is given.
                        if (callBack == null) {
                            Logger.e(TAG, "callback is null");
                            return;
                        }
                        // A raw StandardBaseResult is enough because this method reads no payload
                        // from it. A null bean from a failed parse is passed on as is.
                        StandardBaseResult resultBean = JsonHelper.fromJson(result, new TypeToken<StandardBaseResult>() {
                        });
                        CorePlatform.getInstance().callBack(callBack, resultBean);
                    }
                });
            }
        }, MXSdkImpl.sContext);
    }
}
