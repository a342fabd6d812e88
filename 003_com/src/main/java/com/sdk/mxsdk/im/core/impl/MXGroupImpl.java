/*
 * Implements the group API as thin wrappers over native requests. Each query checks the callback
 * and SDK state, then starts a native request with a response listener. On reply, the listener
 * moves to the main thread, parses the JSON into a StandardBaseResult of the expected payload
 * type, and hands it to CorePlatform.callBack. setGroupEventListener instead installs a native
 * session listener that forwards each group event to the caller's listener on the main thread.
 * Checks that fail before the native call report -2 through CorePlatform.onError, while a null
 * callback is only logged.
 */
package com.sdk.mxsdk.im.core.impl;

import android.os.Handler;
import android.os.Looper;

import com.brimemex.google.gson.reflect.TypeToken;
import com.sdk.mxsdk.MXGroupAPI;
import com.sdk.mxsdk.MXListener;
import com.sdk.mxsdk.MXValueCallBack;
import com.sdk.mxsdk.bean.MXGroupInfo;
import com.sdk.mxsdk.bean.MXGroupMemberResult;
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

public class MXGroupImpl implements MXGroupAPI, InvocationHandler {
    private static final String TAG = MXGroupImpl.class.getName();
    /**
     * Main-looper Handler shared by all replies and group events, so callers' callbacks and
     * listeners run on the main thread.
     */
    private Handler mHandler;

    public MXGroupImpl() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void getGroupList(List<String> gidList, final MXValueCallBack<List<MXGroupInfo>> callBack) {
        if (callBack == null) {
            Logger.e(TAG, "callback is null");
            return;
        }
        if (!CorePlatform.getInstance().isInitState()) {
            CorePlatform.getInstance().onError(callBack, -2, "MXSdk not init！");
            return;
        }
        // An empty list is rejected as well as null, using the same -2 code as the not-initialised
        // case.
        if (gidList == null || gidList.isEmpty()) {
            CorePlatform.getInstance().onError(callBack, -2, "gidList is null！");
            return;
        }
        // Gson writes the ids as a JSON array string, for example ["g1","g2"], and that string is
        // what the native request receives.
        String gids = JsonHelper.toJson(gidList);
        Logger.d(TAG, "gids = " + gids);
        Native.pwim_request_groupinfos(gids, new MXResponseEvent() {
            @Override
            public void onResponse(int request, int code, final String result, Object o) {
                Logger.d(TAG, "request = " + request + " code = " + code + " result = " + result);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The TypeToken keeps the List<MXGroupInfo> element type, so Gson builds
                        // MXGroupInfo objects instead of generic maps. The bean is null if the
                        // reply cannot be parsed, and CorePlatform.callBack receives it either
                        // way.
                        StandardBaseResult<List<MXGroupInfo>> resultBean = JsonHelper.fromJson(result, new TypeToken<StandardBaseResult<List<MXGroupInfo>>>() {
                        });
                        CorePlatform.getInstance().callBack(callBack, resultBean);
                    }
                });
            }
        }, MXSdkImpl.sContext);
    }

    @Override
    public void getGroupMemberList(String gid, int identityFlag, long cursor, final int pageSize, final MXValueCallBack<MXGroupMemberResult> callBack) {
        if (callBack == null) {
            Logger.e(TAG, "callback is null");
            return;
        }
        if (!CorePlatform.getInstance().isInitState()) {
            CorePlatform.getInstance().onError(callBack, -2, "MXSdk not init！");
            return;
        }
        // The native call takes cursor and pageSize before identityFlag, which differs from this
        // method's parameter order, so keep the mapping when editing either side. gid is passed on
        // without validation.
        Native.pwim_request_groupmembers(gid, cursor, pageSize, identityFlag, new MXResponseEvent() {
            @Override
            public void onResponse(int request, int code, final String result, Object o) {
                Logger.d(TAG, "request = " + request + " code = " + code + " result = " + result);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        StandardBaseResult<MXGroupMemberResult> resultBean = JsonHelper.fromJson(result, new TypeToken<StandardBaseResult<MXGroupMemberResult>>() {
                        });
                        CorePlatform.getInstance().callBack(callBack, resultBean);
                    }
                });
            }
        }, MXSdkImpl.sContext);
    }

    @Override
    public void getGroupMemberOnlineList(String gid, long cursor, int pageSize, final MXValueCallBack<MXGroupMemberResult> callBack) {
        if (callBack == null) {
            Logger.e(TAG, "callback is null");
            return;
        }
        if (!CorePlatform.getInstance().isInitState()) {
            CorePlatform.getInstance().onError(callBack, -2, "MXSdk not init！");
            return;
        }
        // Same paging as the member list but without an identity filter; cursor and pageSize go
        // through unchanged.
        Native.pwim_request_groupOnlineMembers(gid, cursor, pageSize, new MXResponseEvent() {
            @Override
            public void onResponse(int request, int code, final String result, Object o) {
                Logger.d(TAG, "request = " + request + " code = " + code + " result = " + result);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        StandardBaseResult<MXGroupMemberResult> resultBean = JsonHelper.fromJson(result, new TypeToken<StandardBaseResult<MXGroupMemberResult>>() {
                        });
                        CorePlatform.getInstance().callBack(callBack, resultBean);
                    }
                });
            }
        }, MXSdkImpl.sContext);
    }

    @Override
    public void getJoinedGroupList(int pageNum, int pageSize, final MXValueCallBack<List<MXGroupInfo>> callBack) {
        if (callBack == null) {
            Logger.e(TAG, "callback is null");
            return;
        }
        if (!CorePlatform.getInstance().isInitState()) {
            CorePlatform.getInstance().onError(callBack, -2, "MXSdk not init！");
            return;
        }
        // Joined groups are paged by page number rather than by a cursor, and both values are
        // passed through unchecked.
        Native.pwim_request_groupList(pageNum, pageSize, new MXResponseEvent() {
            @Override
            public void onResponse(int request, int code, final String result, Object o) {
                Logger.d(TAG, "request = " + request + " code = " + code + " result = " + result);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        StandardBaseResult<List<MXGroupInfo>> resultBean = JsonHelper.fromJson(result, new TypeToken<StandardBaseResult<List<MXGroupInfo>>>() {
                        });
                        CorePlatform.getInstance().callBack(callBack, resultBean);
                    }
                });
            }
        }, MXSdkImpl.sContext);
    }

    /**
     * Proxy entry point that reflects each call onto this instance, so interface calls made
     * through a proxy reach the methods above.
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        return method.invoke(this, args);
    }

    @Override
    public void setGroupEventListener(final MXListener.MXGroupEventListener eventListener) {
        // A null listener is ignored with a log entry, and no native listener is installed.
        if (eventListener == null) {
            Logger.e(TAG, "eventListener is null");
            return;
        }
        Native.pwim_set_group_event_listener(new MXSessionEvent() {
            @Override
            public void OnSessionEvent(String target, int type, final int eventId, int reason, final String eventObject, Object userData) {
                // Only eventId and eventObject reach the caller's listener; target, type and
                // reason are logged and then dropped.
                Logger.d(TAG, "target = " + target + " type = " + type + " eventId = " + eventId + " cmd = " + reason + " eventObject = " + eventObject);
                if (null != mHandler) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            eventListener.onGroupEvent(eventId, eventObject);
                        }
                    });
                } else {
                    Logger.e(TAG, "mHandler is null, init finished!");
                }
            }
        }, MXSdkImpl.sContext);
    }
}
