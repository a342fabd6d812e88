/*
 * Starts the native IM engine and keeps it told about connectivity. init validates its inputs,
 * registers a network receiver and one lazily built observer, then waits for the asynchronous
 * device-ID lookup. Only inside that callback does it call Native.pwim_init, passing an event
 * handler that reposts every native event onto the main thread and routes it to CorePlatform's
 * connection, login, logout, send-result and cancel hooks. The static sContext and the device ID
 * set here are shared with other classes such as the session requests. unInit clears them along
 * with the init flag that the other entry points check.
 */
package com.sdk.mxsdk.im.core.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.brimemex.framework.base.ad.BaseframeworkAccessType;
import com.brimemex.framework.base.device.DeviceUtils;
import com.brimemex.framework.base.device.MiitSDKListener;
import com.sdk.mxsdk.MXCallBack;
import com.sdk.mxsdk.MXListener;
import com.sdk.mxsdk.MXSdkAPI;
import com.sdk.mxsdk.MXValueCallBack;
import com.sdk.mxsdk.bean.MXConfig;
import com.sdk.mxsdk.bean.MXMessageCallbackResult;
import com.sdk.mxsdk.im.core.CorePlatform;
import com.sdk.mxsdk.im.core.IMMessageResult;
import com.sdk.mxsdk.im.core.MXImEvent;
import com.sdk.mxsdk.im.core.Native;
import com.sdk.mxsdk.im.core.helpler.JsonHelper;
import com.sdk.mxsdk.im.core.util.DeviceUtil;
import com.sdk.mxsdk.im.core.util.Logger;
import com.sdk.mxsdk.im.core.util.StringUtils;
import com.sdk.mxsdk.im.core.util.Utils;
import com.sdk.mxsdk.im.core.util.network.NetStateChangeObserver;
import com.sdk.mxsdk.im.core.util.network.NetStateChangeReceiver;
import com.sdk.mxsdk.im.core.util.network.NetworkType;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class MXSdkImpl implements MXSdkAPI, InvocationHandler {

    private static final String TAG = MXSdkImpl.class.getName();
    /**
     * Application context kept static so other request classes can pass it to the native layer;
     * init sets it and unInit sets it back to null, so it is null before init and after teardown.
     */
    public static Context sContext;
    /**
     * Built once by getNetStateChangeObserver and reused, so the same instance can later be
     * unregistered; unInit nulls it so the next init builds a fresh one.
     */
    private NetStateChangeObserver mNetStateChangeObserver;
    /**
     * Filled in once the device-ID lookup finishes; returned to the caller on success and again on
     * any repeated init while already initialized.
     */
    private String mDeviceId;

    public MXSdkImpl() {

    }

    /**
     * Synchronized lazy getter so concurrent callers share one observer instance, which turns
     * connectivity changes into Native.pwim_client_set_network_info calls.
     */
    private synchronized NetStateChangeObserver getNetStateChangeObserver() {
        if (mNetStateChangeObserver == null) {
            mNetStateChangeObserver = new NetStateChangeObserver() {
                @Override
                public void onNetConnected(NetworkType type) {
                    Logger.d(TAG, "onNetConnected " + type.toString());
                    // Maps the network type to the integer the native layer receives: 4G or 5G
                    // gives 1, Wi-Fi gives 2, anything else gives 0, and the second argument marks
                    // the link as up.
                    int conType = 0;
                    if (NetworkType.NETWORK_4G.equals(type)
                            || NetworkType.NETWORK_5G.equals(type)) {
                        Logger.d(TAG, "onNetConnected  4G/5G");
                        conType = 1;
                    } else if (NetworkType.NETWORK_WIFI.equals(type)) {
                        Logger.d(TAG, "onNetConnected  wifi");
                        conType = 2;
                    } else {
                        Logger.d(TAG, "onNetConnected  other");
                        conType = 0;
                    }
                    Native.pwim_client_set_network_info(conType, true);
                }

                @Override
                public void onNetDisconnected() {
                    Logger.d(TAG, "onNetDisconnected ");
                    // A disconnect always reports type 0 with the up flag false, whatever the
                    // previous network was.
                    Native.pwim_client_set_network_info(0, false);
                }
            };
        }
        return mNetStateChangeObserver;
    }


    @Override
    public void init(Context context, int appId, String appKey, MXConfig config,
                     MXValueCallBack<String> callBack) {
        Log.i(TAG, "MXSdk Version : 1.0.5");
        // A repeated init after a successful one stops here: it reports success with the cached
        // device ID and skips every check below, so a new context, appId or config is ignored.
        if (CorePlatform.getInstance().isInitState()) {
            CorePlatform.getInstance().onSuccess(callBack, mDeviceId);
            return;
        }
        if (context == null) {
            Log.e(TAG, "context is null");
            CorePlatform.getInstance().onError(callBack,
                    -3, "context is null");
            return;
        }
        if (appId <= 0) {
            CorePlatform.getInstance().onError(callBack,
                    -3, "appId <= 0");
            return;
        }
        sContext = context;
        // Init fails with -4 outside the main process, before any receiver is registered or native
        // call is made.
        if (!Utils.isMainProcess(context)) {
            Log.e(TAG, "Not Main Process!");
            CorePlatform.getInstance().onError(callBack,
                    -4, "Not Main Process!");
            return;
        }
        // Receiver and observer are registered now, ahead of native init; if pwim_init later
        // returns non-zero, both are unregistered again.
        NetStateChangeReceiver.registerReceiver(context);
        NetStateChangeReceiver.registerObserver(getNetStateChangeObserver());
        // A null config is replaced by defaults, while a non-null one is changed in place, so the
        // caller's object ends up with the filled-in cache dir and log level.
        MXConfig conf = config;
        if (conf == null) {
            conf = new MXConfig();
        }
        if (StringUtils.isNullOrEmpty(conf.getAppCacheDir())) {
            conf.setAppCacheDir(context.getFilesDir().getPath());
        }
        // A log level of zero or below, or develop mode, turns on debug logging and forces level
        // -1 for the native layer; for example level 0 becomes -1, while a positive level outside
        // develop mode passes through unchanged.
        if (conf.getLogLevel() <= 0 || Utils.isDevelopMode()) {
            Logger.setDebug(true);
            conf.setLogLevel(-1);
        }
        // Copied into finals because they are read later inside the anonymous listener, which runs
        // only after the asynchronous device-ID lookup.
        final int logLevel = conf.getLogLevel();
        final String appCacheDir = conf.getAppCacheDir();
        final String appLogDir = conf.getAppLogDir();
        final String appDBDir = conf.getAppDBDir();
        // Main-looper handler, so every native event is handled on the main thread whatever thread
        // onEvent is called on.
        final Handler handler = new Handler(Looper.getMainLooper());
        DeviceUtils.setSdkType(context, "SDK_TYPE_GAME");
        // The lookup completes asynchronously and init's callback is only invoked from inside
        // onMiitSDKFinishValidation, so init returns before the SDK is ready.
        DeviceUtils.getDeviceUUID(context, BaseframeworkAccessType.MAIN_LAND,
                new MiitSDKListener() {
                    @Override
                    public void onMiitSDKFinishValidation(String deviceID) {
                        // Reads the ID back from DeviceUtils instead of using the deviceID
                        // argument of this callback.
                        mDeviceId = DeviceUtils.getDeviceUUID(context);
                        Logger.d("miit deviceId = " + mDeviceId);
                        final MXImEvent imEvent = new MXImEvent() {
                            @Override
                            public void onEvent(int event, int cmd, String param1, Object param2) {
                                Logger.d(TAG, "event = " + event + " cmd = " + cmd + " param1 = " + param1);
                                // The switch runs inside the posted Runnable, so event, cmd and
                                // param1 are examined on the main thread after onEvent has
                                // returned.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        IMMessageResult result;
                                        switch (event) {
                                            case 0:
                                            case 1:
                                            case 2:
                                            case 3:
                                                // 连接状态变化
                                                CorePlatform.getInstance().onConnListenerResult(event, param1);
                                                break;
                                            // Events 4 and 8 are accepted and ignored; events not
                                            // listed fall to the default branch and are only
                                            // logged.
                                            case 4:
                                                break;
                                            case 5:
                                                // For event 5 an unparsable payload still reports
                                                // code 0 with a null message, whereas event 6 below
                                                // reports -1 "login failed"; otherwise both forward
                                                // the parsed code and message to loginCallBack.
                                                result = JsonHelper.fromJson(param1,
                                                        IMMessageResult.class);
                                                if (result == null) {
                                                    CorePlatform.getInstance().loginCallBack(
                                                            0, null);
                                                } else {
                                                    CorePlatform.getInstance().loginCallBack(
                                                            result.getCode(), result.getMessage());
                                                }
                                                break;
                                            case 6:
                                                result = JsonHelper.fromJson(param1,
                                                        IMMessageResult.class);
                                                if (result == null) {
                                                    CorePlatform.getInstance().loginCallBack(
                                                            -1, "login failed");
                                                    break;
                                                }
                                                CorePlatform.getInstance().loginCallBack(
                                                        result.getCode(), result.getMessage());
                                                break;
                                            // Events 7 and 14 both go to logoutCallBack and differ
                                            // only in the fallback when parsing fails: 0 for event
                                            // 7 and -1 for event 14, each with a null message.
                                            case 7:
                                                result = JsonHelper.fromJson(param1,
                                                        IMMessageResult.class);
                                                if (result == null) {
                                                    CorePlatform.getInstance().logoutCallBack(
                                                            0, null);
                                                    break;
                                                }
                                                CorePlatform.getInstance().logoutCallBack(
                                                        result.getCode(), result.getMessage());
                                                break;
                                            case 8:
                                                break;
                                            case 10:
                                                // 消息的发送结果
                                                result = JsonHelper.fromJson(param1,
                                                        IMMessageResult.class);
                                                // Without a parsed result no clientMsgId is known,
                                                // so the Runnable ends here and any pending send
                                                // callback stays registered.
                                                if (result == null) {
                                                    return;
                                                }
                                                final String clientMsgId = result.getClientMsgId();
                                                if (CorePlatform.getInstance()
                                                        .getMessageCallBack(clientMsgId) != null) {
                                                    // cmd 0 counts as success and returns both the
                                                    // client and server message IDs; any other cmd
                                                    // delivers the parsed code and message as an error.
                                                    if (cmd == 0) {
                                                        MXMessageCallbackResult callBackResult =
                                                                new MXMessageCallbackResult();
                                                        callBackResult.setClientMsgId(clientMsgId);
                                                        callBackResult.setMsgId(result.getMsgId());
                                                        CorePlatform.getInstance()
                                                                .getMessageCallBack(clientMsgId)
                                                                .onSuccess(callBackResult);
                                                    } else {
                                                        CorePlatform.getInstance()
                                                                .getMessageCallBack(clientMsgId)
                                                                .onError(result.getCode(),
                                                                        result.getMessage());
                                                    }
                                                    // Removing after delivery limits each per-message
                                                    // callback to one invocation; a second result for
                                                    // the same clientMsgId finds nothing and is dropped.
                                                    CorePlatform.getInstance()
                                                            .removeMessageCallBack(clientMsgId);
                                                }
                                                break;
                                            case 11:
                                                if (CorePlatform.getInstance()
                                                        .getOnCancelEventListener() != null) {
                                                    // If param1 is not JSON or has no msgId, the
                                                    // exception is printed and the listener is still
                                                    // called, with msgId 0.
                                                    long msgId = 0;
                                                    try {
                                                        msgId = new JSONObject(param1)
                                                                .getLong("msgId");
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                    CorePlatform.getInstance().getOnCancelEventListener()
                                                            .onRecvMessageCancel(msgId);
                                                }
                                                break;
                                            case 14:
                                                result = JsonHelper.fromJson(param1,
                                                        IMMessageResult.class);
                                                if (result == null) {
                                                    CorePlatform.getInstance().logoutCallBack(
                                                            -1, null);
                                                    break;
                                                }
                                                CorePlatform.getInstance().logoutCallBack(
                                                        result.getCode(), result.getMessage());
                                                break;
                                            default:
                                                Logger.e(TAG, " other event event = " + event
                                                        + " cmd = " + cmd + " param1 = " + param1);
                                                break;
                                        }

                                    }
                                });
                            }
                        };
                        Logger.d(TAG, "appLogDir = " + appLogDir);
                        Logger.d(TAG, "appDBDir = " + appDBDir);
                        Logger.d(TAG, "appCacheDir = " + appCacheDir);
                        // Device info JSON is built from the static context and the new device ID
                        // and passed to the native layer together with the directories and log
                        // level.
                        String jsonString = DeviceUtil.getDeviceInfo(sContext, mDeviceId);
                        int code = Native.pwim_init(appId, appKey, logLevel, appLogDir,
                                appDBDir, appCacheDir, 2,
                                mDeviceId, jsonString, imEvent);
                        // A non-zero native code leaves the init flag false, undoes both
                        // registrations, and is passed through unchanged as the error code.
                        if (code != 0) {
                            NetStateChangeReceiver.unRegisterObserver(mNetStateChangeObserver);
                            NetStateChangeReceiver.unRegisterReceiver(context);
                            CorePlatform.getInstance().onError(callBack, code, "init failed");
                        } else {
                            // The flag is set before the success callback runs, so code in that
                            // callback can already use the other APIs.
                            CorePlatform.getInstance().setInitState(true);
                            CorePlatform.getInstance().onSuccess(callBack, mDeviceId);
                        }
                    }
                });
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Forwards any proxied call to the same method on this instance; an exception thrown by
        // the target reaches the proxy wrapped in InvocationTargetException.
        return method.invoke(this, args);
    }

    @Override
    public void setConnectListener(final MXListener.MXConnectListener connListener) {
        // A null listener is only logged and never passed on to CorePlatform.
        if (connListener == null) {
            Logger.e(TAG, "connListener is null");
            return;
        }
        CorePlatform.getInstance().setConnectListener(connListener);
    }

    @Override
    public void unInit(final MXCallBack callBack) {
        if (!CorePlatform.getInstance().isInitState()) {
            CorePlatform.getInstance().onError(callBack,
                -2, "MXSdk not init！");
            return;
        }
        // The flag is cleared before native teardown, so entry points checking it reject calls
        // with -2 from here on.
        CorePlatform.getInstance().setInitState(false);
        Native.pwim_uninit();
        NetStateChangeReceiver.unRegisterObserver(mNetStateChangeObserver);
        NetStateChangeReceiver.unRegisterReceiver(sContext);
        // Nulling the shared context, device ID and observer returns this object to its pre-init
        // state, so the next init registers a new observer and repeats the device lookup.
        sContext = null;
        mDeviceId = null;
        mNetStateChangeObserver = null;
        CorePlatform.getInstance().onSuccess(callBack);
    }
}
