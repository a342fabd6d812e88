/*
 * Session operations addressed by a peer or session id: list, query, create, delete, set top and
 * not-disturb flags, save a draft, set an app extension, and register the session event listener.
 * Results come back only through callbacks.
 */
package com.sdk.mxsdk;

import com.sdk.mxsdk.bean.MXSession;
import com.sdk.mxsdk.bean.MXSessionResult;

import java.util.List;

public interface MXSessionAPI extends IProguard{
    void querySessionList(long timeStamp, int count, boolean isPullDelete, boolean isPullTop, MXValueCallBack<List<MXSession>> callBack);

    void deleteSession(int type, String peerid, boolean isSave, MXCallBack callBack);

    /**
     * MXSdk passes its top flag and isLocalOnly value into the second and third slots here, named
     * isPullDelete and type.
     */
    void setSessionTop(String sessionId, boolean isPullDelete, int type, MXValueCallBack<MXSessionResult> callBack);

    void setSessionNotDisturb(String sessionId, boolean readTop, int type, MXValueCallBack<MXSessionResult> callBack);

    void saveSessionDraft(int type, String peerid, String draft, MXCallBack callBack);

    void querySession(int type, String peerid, boolean isNotDisturb, MXValueCallBack<MXSession> callBack);

    void setSessionAppExt(String peerId,String appExt,int isLocalOnly, MXValueCallBack<MXSessionResult> callBack);

    void createSession(String peerId, boolean top, boolean notDisturb, int type, String appExt, MXValueCallBack<MXSessionResult> callBack);

    void setSessionEventListener(MXListener.MXSessionEventListener eventListener);
}
