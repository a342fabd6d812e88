/*
 * Exposes the native session requests (create, delete, query, list, draft, app extension,
 * do-not-disturb, pin to top) through MXSessionAPI callbacks. Each request method checks
 * CorePlatform's init flag and hands the native call an MXResponseEvent plus the static context
 * from MXSdkImpl. When the response arrives it is posted to a shared main-looper handler, where
 * the JSON result is parsed into StandardBaseResult with a matching TypeToken and passed to
 * CorePlatform.callBack. setSessionEventListener makes the same main-thread hop for pushed session
 * events. MXSdkImpl.init must have succeeded first; otherwise requests fail with -2 before
 * reaching native code.
 */
package com.sdk.mxsdk.im.core.impl;

import android.os.Handler;
import android.os.Looper;

import com.brimemex.google.gson.reflect.TypeToken;
import com.sdk.mxsdk.MXCallBack;
import com.sdk.mxsdk.MXListener;
import com.sdk.mxsdk.MXSessionAPI;
import com.sdk.mxsdk.MXValueCallBack;
import com.sdk.mxsdk.bean.MXSession;
import com.sdk.mxsdk.bean.MXSessionResult;
import com.sdk.mxsdk.im.core.CorePlatform;
import com.sdk.mxsdk.im.core.MXResponseEvent;
import com.sdk.mxsdk.im.core.MXSessionEvent;
import com.sdk.mxsdk.im.core.Native;
import com.sdk.mxsdk.im.core.bean.StandardBaseResult;
import com.sdk.mxsdk.im.core.helpler.JsonHelper;
import com.sdk.mxsdk.im.core.util.Logger;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.List;

public class MXSessionImpl implements MXSessionAPI, InvocationHandler {

    private static final String TAG = MXSessionImpl.class.getName();
    /**
     * One main-thread handler shared by all callbacks, so every result and session event reaches
     * the caller on the UI thread in posting order.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public MXSessionImpl() {
    }

    @Override
    public void createSession(String destId, boolean sync, boolean option, int sessionType,
                              final String createInfo,
                              final MXValueCallBack<MXSessionResult> callBack) {
        // When not initialized the call fails at once through CorePlatform.onError with -2 and
        // never reaches the native layer.
        if (!CorePlatform.getInstance().isInitState()) {
            CorePlatform.getInstance().onError(callBack,
                -2, "MXSdk not init！");
            return;
        }
        // The fifth native argument is passed as null and createInfo goes sixth. The callback null
        // check happens only when the response arrives, so a null callback still sends the request
        // and its result is thrown away.
        Native.pwim_request_createSession(destId, sessionType, sync, option, null, createInfo, new MXResponseEvent() {
            @Override
            public void onResponse(int request, final int cmd, final String result, Object threeCall)
            {
                Logger.d(TAG, "request = " + request + " code = " + cmd + " result = " + result);
                if (callBack == null) {
                    Logger.e(TAG, "callback is null");
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The anonymous TypeToken keeps the generic MXSessionResult type at
                        // runtime, so Gson parses the payload into that class.
                        StandardBaseResult<MXSessionResult> baseResult =
                            JsonHelper.fromJson(result, new TypeToken<StandardBaseResult<MXSessionResult>>(){});
                        // CorePlatform decides success or error from the parsed result; cmd is
                        // only logged here.
                        CorePlatform.getInstance().callBack(callBack, baseResult);
                    }
                });
            }
        }, MXSdkImpl.sContext);
    }

    @Override
    public void deleteSession(int sessionType, String destId, boolean sync, final MXCallBack callBack) {
        if (!CorePlatform.getInstance().isInitState()) {
            CorePlatform.getInstance().onError(callBack,
                -2, "MXSdk not init！");
            return;
        }
        Native.pwim_request_deleteSession(destId, sessionType, sync, new MXResponseEvent() {
            @Override
            public void onResponse(int request, final int cmd, final String result, Object threeCall)
            {
                Logger.d(TAG, "request = " + request + " code = " + cmd + " result = " + result);
                if (callBack == null) {
                    Logger.e(TAG, "callback is null");
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // MXCallBack carries no value, so the result is parsed without a payload
                        // type.
                        StandardBaseResult baseResult =
                            JsonHelper.fromJson(result, new TypeToken<StandardBaseResult>(){});
                        CorePlatform.getInstance().callBack(callBack, baseResult);
                    }
                });
            }
        }, MXSdkImpl.sContext);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Forwards a proxied call to the same method on this instance, as MXSdkImpl does.
        return method.invoke(this, args);
    }

    @Override
    public void querySession(int sessionType, String destId, boolean sync, final MXValueCallBack<MXSession> callBack) {
        // Unlike create or delete, a null callback stops the query before any native request is
        // made, so the posted Runnable can use callBack without checking.
        if (callBack == null) {
            Logger.e(TAG, "callback is null");
            return;
        }
        if (!CorePlatform.getInstance().isInitState()) {
            CorePlatform.getInstance().onError(callBack,
                -2, "MXSdk not init！");
            return;
        }
        Native.pwim_request_sessionInfo(destId, sessionType, sync, new MXResponseEvent() {
            @Override
            public void onResponse(int request, final int cmd, final String result, Object threeCall)
            {
                Logger.d(TAG, "request = " + request + " code = " + cmd + " result = " + result);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Whatever JsonHelper returns for the result string is handed to
                        // CorePlatform.callBack with no further check here.
                        StandardBaseResult<MXSession> baseResult =
                            JsonHelper.fromJson(result, new TypeToken<StandardBaseResult<MXSession>>(){});
                        CorePlatform.getInstance().callBack(callBack, baseResult);
                    }
                });
            }
        }, MXSdkImpl.sContext);
    }

    @Override
    public void querySessionList(long timestamp, int count, boolean direction, boolean sync,
                                 final MXValueCallBack<List<MXSession>> callBack) {
        if (callBack == null) {
            Logger.e(TAG, "callback is null");
            return;
        }
        if (!CorePlatform.getInstance().isInitState()) {
            CorePlatform.getInstance().onError(callBack,
                -2, "MXSdk not init！");
            return;
        }
        // The native argument order differs from this method's: sync and direction come before
        // count, so a change to either signature must keep this mapping.
        Native.pwim_request_sessionList(timestamp, sync, direction, count, new MXResponseEvent() {
            @Override
            public void onResponse(int request, final int cmd, final String result, Object threeCall)
            {
                Logger.d(TAG, "request = " + request + " code = " + cmd + " result = " + result);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        StandardBaseResult<List<MXSession>> baseResult =
                            JsonHelper.fromJson(result, new TypeToken<StandardBaseResult<List<MXSession>>>(){});
                        CorePlatform.getInstance().callBack(callBack, baseResult);
                    }
                });
            }
        }, MXSdkImpl.sContext);
    }

    @Override
    public void saveSessionDraft(int sessionType, String destId, String draftText, final MXCallBack callBack) {
        if (!CorePlatform.getInstance().isInitState()) {
            CorePlatform.getInstance().onError(callBack,
                -2, "MXSdk not init！");
            return;
        }
        // The draft text is sent as given; the response, parsed without a payload type, only tells
        // callBack whether the save completed.
        Native.pwim_request_save_draft(destId, sessionType, draftText, new MXResponseEvent() {
            @Override
            public void onResponse(int request, final int cmd, final String result, Object threeCall)
            {
                Logger.d(TAG, "request = " + request + " code = " + cmd + " result = " + result);
                if (callBack == null) {
                    Logger.e(TAG, "callback is null");
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        StandardBaseResult baseResult =
                            JsonHelper.fromJson(result, new TypeToken<StandardBaseResult>(){});
                        CorePlatform.getInstance().callBack(callBack, baseResult);
                    }
                });
            }
        }, MXSdkImpl.sContext);
    }

    @Override
    public void setSessionAppExt(String destId, String appExt, int sessionType,
                                 final MXValueCallBack<MXSessionResult> callBack) {
        // This method calls callBack.onError directly, with its own null check, instead of going
        // through CorePlatform.onError like the other methods.
        if (!CorePlatform.getInstance().isInitState()) {
            if (callBack != null) {
                callBack.onError(-2, "MXSdk not init！");
            }
            return;
        }
        Native.pwim_request_setSessionAppExt(destId, sessionType, appExt, new MXResponseEvent() {
            @Override
            public void onResponse(int request, final int cmd, final String result, Object threeCall)
            {
                Logger.d(TAG, "request = " + request + " code = " + cmd + " result = " + result);
                if (callBack == null) {
                    Logger.e(TAG, "callback is null");
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        StandardBaseResult<MXSessionResult> baseResult =
                            JsonHelper.fromJson(result, new TypeToken<StandardBaseResult<MXSessionResult>>(){});
                        CorePlatform.getInstance().callBack(callBack, baseResult);
                    }
                });
            }
        }, MXSdkImpl.sContext);
    }

    @Override
    public void setSessionEventListener(final MXListener.MXSessionEventListener sessionListener) {
        if (sessionListener == null) {
            Logger.e(TAG, "sessionListener is null");
            return;
        }
        // There is no init check here; the listener goes to the native layer with the shared
        // context, and each pushed event is reposted to the main thread.
        Native.pwim_set_session_listener(new MXSessionEvent() {
            @Override
            public void OnSessionEvent(String destId, int sessionType, final int eventId, int cmd,
                                       final String eventObject, Object threeCall) {
                // Only eventId and eventObject reach the caller; destId, sessionType and cmd are
                // used only for logging.
                Logger.d(TAG, "target = " + destId + " type = " + sessionType + " eventId = " + eventId
                        + " cmd = " + cmd + " eventObject = " + eventObject);
                if (mHandler != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            sessionListener.onSessionEvent(eventId, eventObject);
                        }
                    });
                }
            }
        }, MXSdkImpl.sContext);
    }

    @Override
    public void setSessionNotDisturb(String destId, boolean dnd, int sessionType, final MXValueCallBack<MXSessionResult> callBack) {
        if (!CorePlatform.getInstance().isInitState()) {
            CorePlatform.getInstance().onError(callBack,
                -2, "MXSdk not init！");
            return;
        }
        // Same pattern as setSessionTop: the result is parsed as
        // StandardBaseResult<MXSessionResult> on the main thread, and a null callback is only
        // detected after the request has been sent.
        Native.pwim_request_setSessionDND(destId, sessionType, dnd, new MXResponseEvent() {
            @Override
            public void onResponse(int request, final int cmd, final String result, Object threeCall)
            {
                Logger.d(TAG, "request = " + request + " code = " + cmd + " result = " + result);
                if (callBack == null) {
                    Logger.e(TAG, "callback is null");
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        StandardBaseResult<MXSessionResult> baseResult = JsonHelper.fromJson(result,
                            new TypeToken<StandardBaseResult<MXSessionResult>>() {
                            });
                        CorePlatform.getInstance().callBack(callBack, baseResult);
                    }
                });
            }
        }, MXSdkImpl.sContext);
    }

    @Override
    public void setSessionTop(String destId, boolean top, int sessionType,
                              final MXValueCallBack<MXSessionResult> callBack) {
        if (!CorePlatform.getInstance().isInitState()) {
            CorePlatform.getInstance().onError(callBack,
                -2, "MXSdk not init！");
            return;
        }
        // The top flag is passed on as is; CorePlatform.callBack decides success or failure from
        // the parsed response.
        Native.pwim_request_setSessionTop(destId, sessionType, top, new MXResponseEvent() {
            @Override
            public void onResponse(int request, final int cmd, final String result, Object threeCall)
            {
                Logger.d(TAG, "request = " + request + " code = " + cmd + " result = " + result);
                if (callBack == null) {
                    Logger.e(TAG, "callback is null");
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        StandardBaseResult<MXSessionResult> baseResult =
                            JsonHelper.fromJson(result, new TypeToken<StandardBaseResult<MXSessionResult>>(){});
                        CorePlatform.getInstance().callBack(callBack, baseResult);
                    }
                });
            }
        }, MXSdkImpl.sContext);
    }

}
