/*
 * Serves as the single entry point of the SDK: it implements five API interfaces plus the Proguard
 * marker and forwards each call, arguments in declared order and results unchanged, to one of five
 * dynamic proxies. The private constructor creates one implementation object per interface, wraps
 * it in a java.lang.reflect.Proxy whose InvocationHandler is that same object, and keeps both. The
 * overrides only ever call the proxies, so work always enters through an implementation's invoke
 * method. One shared instance is built lazily through a holder class and returned by getInstance.
 */
package com.sdk.mxsdk;

import android.content.Context;

import com.sdk.mxsdk.bean.MXConfig;
import com.sdk.mxsdk.bean.MXGroupInfo;
import com.sdk.mxsdk.bean.MXGroupMemberResult;
import com.sdk.mxsdk.bean.MXMessage;
import com.sdk.mxsdk.bean.MXMessageCallbackResult;
import com.sdk.mxsdk.bean.MXMessageResult;
import com.sdk.mxsdk.bean.MXOfflinePushInfo;
import com.sdk.mxsdk.bean.MXSession;
import com.sdk.mxsdk.bean.MXSessionResult;
import com.sdk.mxsdk.im.core.impl.MXAccountImpl;
import com.sdk.mxsdk.im.core.impl.MXGroupImpl;
import com.sdk.mxsdk.im.core.impl.MXMessageImpl;
import com.sdk.mxsdk.im.core.impl.MXSdkImpl;
import com.sdk.mxsdk.im.core.impl.MXSessionImpl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.List;

public class MXSdk implements Proguard, MXSdkAPI, MXAccountAPI, MXSessionAPI, MXMessageAPI, MXGroupAPI {
    /**
     * The proxy fields, this one and every other field ending in API, are what the overrides call.
     * Each wraps the matching Impl field, so a call made here reaches that implementation's invoke
     * method with the reflected Method and the argument array.
     */
    private MXSdkAPI mMXSdkAPI;
    /**
     * Impl fields hold the raw implementation objects, each created once by its getter. Each must
     * also implement InvocationHandler, since it serves as the handler of its own proxy.
     */
    private MXSdkAPI mMXSdkImpl;
    private MXAccountAPI mMXAccountAPI;
    private MXAccountAPI mMXAccountImpl;
    private MXSessionAPI mMXSessionAPI;
    private MXSessionAPI mMXSessionImpl;
    private MXMessageAPI mMXMessageAPI;
    private MXMessageAPI mMXMessageImpl;
    private MXGroupAPI mMXGroupAPI;
    private MXGroupAPI mMXGroupImpl;

    /**
     * Each line runs the same three steps: the lazy getter makes the implementation, initProxy
     * wraps it, and the cast checks that the proxy exposes the expected interface. The cast throws
     * ClassCastException when the implementation class does not directly name that interface or a
     * subinterface of it. This runs inside SDKHolder's static initializer, so such a failure shows
     * up as ExceptionInInitializerError on the first getInstance call and as NoClassDefFoundError
     * on later calls.
     */
    private MXSdk() {
        mMXSdkAPI = (MXSdkAPI) initProxy(getMXSdkImpl());
        mMXAccountAPI = (MXAccountAPI) initProxy(getMXAccountImpl());
        mMXSessionAPI = (MXSessionAPI) initProxy(getMXSessionImpl());
        mMXMessageAPI = (MXMessageAPI) initProxy(getMXMessageImpl());
        mMXGroupAPI = (MXGroupAPI) initProxy(getMXGroupImpl());
    }

    /**
     * Holder idiom: INSTANCE is created when SDKHolder is first accessed, which is the first
     * getInstance call. The JVM runs that static initializer once, even if several threads call at
     * the same moment.
     */
    private static class SDKHolder {
        private static MXSdk INSTANCE = new MXSdk();
    }

    /**
     * Every call returns the one instance. Being static synchronized, the method locks the MXSdk
     * class object, so concurrent callers take turns on that lock.
     */
    public synchronized static MXSdk getInstance() {
        return SDKHolder.INSTANCE;
    }

    /**
     * Creates the implementation on first use and returns the cached object afterward, and the
     * four getters below follow the same pattern. They are private and called only from the
     * constructor, so each creates its object once per MXSdk.
     */
    private MXAccountAPI getMXAccountImpl(){
        if (mMXAccountImpl == null){
            mMXAccountImpl = new MXAccountImpl();
        }
        return mMXAccountImpl;
    }

    private MXGroupAPI getMXGroupImpl(){
        if (mMXGroupImpl == null){
            mMXGroupImpl = new MXGroupImpl();
        }
        return mMXGroupImpl;
    }

    private MXMessageAPI getMXMessageImpl(){
        if (mMXMessageImpl == null){
            mMXMessageImpl = new MXMessageImpl();
        }
        return mMXMessageImpl;
    }

    private MXSdkAPI getMXSdkImpl(){
        if (mMXSdkImpl == null){
            mMXSdkImpl = new MXSdkImpl();
        }
        return mMXSdkImpl;
    }

    private MXSessionAPI getMXSessionImpl(){
        if (mMXSessionImpl == null){
            mMXSessionImpl = new MXSessionImpl();
        }
        return mMXSessionImpl;
    }
    /**
     * Builds a proxy implementing the interfaces declared by the object's class. Every method call
     * on it, including equals, hashCode and toString, is routed to that object's invoke method.
     */
    private Object initProxy(Object object){
        // Uses the implementation's own class loader, so the proxy class resolves the same
        // interface classes the implementation does.
        ClassLoader loader = object.getClass().getClassLoader();
        // getInterfaces returns only the interfaces named in the class's own implements clause,
        // not ones inherited from a superclass. For example, an implementation that extends a base
        // class implementing MXGroupAPI would produce a proxy without MXGroupAPI.
        Class<?>[] interfaces = object.getClass().getInterfaces();
        // Throws ClassCastException unless the same object also implements InvocationHandler, and
        // it then acts as the dispatcher for its own proxy.
        InvocationHandler h = (InvocationHandler) object;
        return Proxy.newProxyInstance(loader,interfaces,h);
    }

    /**
     * Every override from here on forwards its arguments in declared order to one proxy field and
     * returns that call's value unchanged. No argument is checked here, so nulls and out-of-range
     * values reach the implementation's invoke as given.
     */
    @Override
    public void cancelDownloadCOSResource(String cosKey, String cosUrl, int appid, int type, String value, MXCallBack myCosFileCancel) {
        mMXMessageAPI.cancelDownloadCOSResource(cosKey,cosUrl,appid,type,value,myCosFileCancel);
    }

    @Override
    public void cancelMessage(long messageSeq, MXCallBack callBack) {
        mMXMessageAPI.cancelMessage(messageSeq, callBack);
    }

    @Override
    public MXMessage createCustomMessage(byte[] data) {
        return mMXMessageAPI.createCustomMessage(data);
    }

    @Override
    public MXMessage createFaceMessage(int customIndex, byte[] customData) {
        return mMXMessageAPI.createFaceMessage(customIndex,customData);
    }

    @Override
    public MXMessage createFileMessage(String path, String name) {
        return mMXMessageAPI.createFileMessage(path,name);
    }

    @Override
    public MXMessage createImageMessage(String path) {
        return mMXMessageAPI.createImageMessage(path);
    }

    @Override
    public MXMessage createLocationMessage(String desc, String latitude, String longitude) {
        return mMXMessageAPI.createLocationMessage(desc,latitude,longitude);
    }

    @Override
    public MXMessage createPassMessage(byte[] data) {
        return mMXMessageAPI.createPassMessage(data);
    }

    /**
     * isLocalOnly and ext fill the slots MXSessionAPI names type and appExt. Arguments pass by
     * position, so the interface order decides their meaning.
     */
    @Override
    public void createSession(String sessionId, boolean top, boolean notDisturb, int isLocalOnly, String ext, MXValueCallBack<MXSessionResult> callBack) {
        mMXSessionAPI.createSession(sessionId,top,notDisturb,isLocalOnly,ext,callBack);
    }

    @Override
    public MXMessage createSoundMessage(String audioText, int audioDuration, byte[] audioData) {
        return mMXMessageAPI.createSoundMessage(audioText,audioDuration,audioData);
    }

    @Override
    public MXMessage createTextMessage(String text) {
        return mMXMessageAPI.createTextMessage(text);
    }

    @Override
    public MXMessage createVideoMessage(String path, String fileType, int duration, String thumbPath) {
        return mMXMessageAPI.createVideoMessage(path,fileType,duration,thumbPath);
    }

    @Override
    public void deleteLocalMessage(List<String> messageIds, MXCallBack callBack) {
        mMXMessageAPI.deleteLocalMessage(messageIds,callBack);
    }

    /**
     * localOnly lands in the slot MXSessionAPI calls isSave.
     */
    @Override
    public void deleteSession(int type, String sessionId, boolean localOnly, MXCallBack callBack) {
        mMXSessionAPI.deleteSession(type,sessionId,localOnly,callBack);
    }

    @Override
    public void downloadCOSResource(String cosKey, String cosUrl, int appid, int type, String value, MXDownloadCallback myCosFileCallback) {
        mMXMessageAPI.downloadCOSResource(cosKey,cosUrl,appid,type,value,myCosFileCallback);
    }

    @Override
    public void getGroupList(List<String> groupIds, MXValueCallBack<List<MXGroupInfo>> valueCallBack) {
        mMXGroupAPI.getGroupList(groupIds,valueCallBack);
    }

    @Override
    public void getGroupMemberList(String groupId, int sortType, long nextSeq, int count, MXValueCallBack<MXGroupMemberResult> valueCallBack) {
        mMXGroupAPI.getGroupMemberList(groupId,sortType,nextSeq,count,valueCallBack);
    }

    @Override
    public void getGroupMemberOnlineList(String groupId, long nextSeq, int count, MXValueCallBack<MXGroupMemberResult> valueCallBack) {
        mMXGroupAPI.getGroupMemberOnlineList(groupId,nextSeq,count,valueCallBack);
    }

    @Override
    public void getHistoryGroupMessageList(int count, String groupId, MXValueCallBack<List<MXMessage>> callBack) {
        mMXMessageAPI.getHistoryGroupMessageList(count,groupId,callBack);
    }

    @Override
    public void getHistorySingleMessageList(int count, String userId, MXValueCallBack<List<MXMessage>> callBack) {
        mMXMessageAPI.getHistorySingleMessageList(count,userId,callBack);
    }

    @Override
    public void getJoinedGroupList(int role, int sortType, MXValueCallBack<List<MXGroupInfo>> valueCallBack) {
        mMXGroupAPI.getJoinedGroupList(role,sortType,valueCallBack);
    }

    @Override
    public void getLocalGroupMessageList(String groupId, int count, String messageId, MXValueCallBack<List<MXMessage>> callBack) {
        mMXMessageAPI.getLocalGroupMessageList(groupId,count,messageId,callBack);
    }

    @Override
    public void getLocalSingleMessageList(String userId, int count, String messageId, MXValueCallBack<List<MXMessage>> callBack) {
        mMXMessageAPI.getLocalSingleMessageList(userId,count,messageId,callBack);
    }

    @Override
    public void getTotalUnReadMessageCount(MXValueCallBack<Integer> callBack) {
        mMXMessageAPI.getTotalUnReadMessageCount(callBack);
    }

    /**
     * The third value, named logLevel here, goes into the slot MXSdkAPI names cosRegion.
     */
    @Override
    public void init(Context context, int sdkAppId, String logLevel, MXConfig config, MXValueCallBack<String> valueCallBack) {
        mMXSdkAPI.init(context,sdkAppId,logLevel,config,valueCallBack);
    }

    @Override
    public MXMessageResult insertLocalGroupMessage(String groupId, MXMessage message, String sendStatus, MXValueCallBack<MXMessageCallbackResult> callBack) {
       return mMXMessageAPI.insertLocalGroupMessage(groupId,message,sendStatus,callBack);
    }

    @Override
    public MXMessageResult insertLocalSingleMessage(String userId, MXMessage message, String sendStatus, MXValueCallBack<MXMessageCallbackResult> callBack) {
        return mMXMessageAPI.insertLocalSingleMessage(userId,message,sendStatus,callBack);
    }

    @Override
    public void login(String userId, String userSig, MXCallBack callBack) {
        mMXAccountAPI.login(userId,userSig,callBack);
    }

    @Override
    public void logout(MXCallBack callBack) {
        mMXAccountAPI.logout(callBack);
    }

    @Override
    public void markAllMessageAsRead(MXCallBack callBack) {
        mMXMessageAPI.markAllMessageAsRead(callBack);
    }

    @Override
    public void markMessageAsRead(int type, String peerId, MXCallBack callBack) {
        mMXMessageAPI.markMessageAsRead(type,peerId,callBack);
    }

    /**
     * localOnly lands in the slot MXSessionAPI calls isNotDisturb.
     */
    @Override
    public void querySession(int type, String sessionId, boolean localOnly, MXValueCallBack<MXSession> callBack) {
        mMXSessionAPI.querySession(type,sessionId,localOnly,callBack);
    }

    /**
     * fromId, simple and pwimEvent map by position to timeStamp, isPullDelete and isPullTop in
     * MXSessionAPI.
     */
    @Override
    public void querySessionList(long fromId, int count, boolean simple, boolean pwimEvent, MXValueCallBack<List<MXSession>> callBack) {
        mMXSessionAPI.querySessionList(fromId,count,simple,pwimEvent,callBack);
    }

    @Override
    public void queryUserIsOnline(String userId, MXValueCallBack<Boolean> valueCallBack) {
        mMXAccountAPI.queryUserIsOnline(userId,valueCallBack);
    }

    @Override
    public void reportPushToken(int dataId, int pushPlatform, String token, MXCallBack callBack) {
        mMXAccountAPI.reportPushToken(dataId,pushPlatform,token,callBack);
    }

    @Override
    public MXMessageResult resendMessage(String messageId, MXValueCallBack<MXMessageCallbackResult> callBack) {
        return mMXMessageAPI.resendMessage(messageId,callBack);
    }

    @Override
    public void saveSessionDraft(int type, String sessionId, String ext, MXCallBack callBack) {
        mMXSessionAPI.saveSessionDraft(type,sessionId,ext,callBack);
    }

    /**
     * By position, broadcastMessage, supportNotDisturb, notDisturb and callbackText reach
     * MXMessageAPI's onlineOnly, atList, priority and cbExt.
     */
    @Override
    public MXMessageResult sendGroupMessage(String groupId, boolean broadcastMessage, List<String> supportNotDisturb, MXMessage message, int notDisturb, MXOfflinePushInfo mxOfflinePushInfo,String callbackText,MXValueCallBack<MXMessageCallbackResult> callBack) {
        return mMXMessageAPI.sendGroupMessage(groupId,broadcastMessage,supportNotDisturb,message,notDisturb,mxOfflinePushInfo,callbackText,callBack);
    }

    @Override
    public MXMessageResult sendSingleMessage(String userId, MXMessage message, int notDisturb, MXOfflinePushInfo mxOfflinePushInfo,String callbackText,MXValueCallBack<MXMessageCallbackResult> callBack) {
       return mMXMessageAPI.sendSingleMessage(userId,message,notDisturb,mxOfflinePushInfo,callbackText,callBack);
    }

    @Override
    public void setConnectListener(MXListener.MXConnectListener instance) {
        mMXSdkAPI.setConnectListener(instance);
    }

    @Override
    public void setGroupEventListener(MXListener.MXGroupEventListener eventListener) {
        mMXGroupAPI.setGroupEventListener(eventListener);
    }

    @Override
    public void setGroupMessageListener(MXListener.MXGroupMessageListener groupMessageListener) {
        mMXMessageAPI.setGroupMessageListener(groupMessageListener);
    }

    @Override
    public void setMessageCancelListener(MXListener.MXMessageCancelListener instance) {
        mMXMessageAPI.setMessageCancelListener(instance);
    }

    @Override
    public void setMessagesLocalExt(List<String> messageIds, String localExt, MXCallBack callBack) {
        mMXMessageAPI.setMessagesLocalExt(messageIds,localExt,callBack);
    }

    @Override
    public void setSessionAppExt(String sessionId, String appExt, int isLocalOnly, MXValueCallBack<MXSessionResult> callBack) {
        mMXSessionAPI.setSessionAppExt(sessionId,appExt,isLocalOnly,callBack);
    }

    @Override
    public void setSessionEventListener(MXListener.MXSessionEventListener eventListener) {
        mMXSessionAPI.setSessionEventListener(eventListener);
    }

    @Override
    public void setSessionNotDisturb(String sessionId, boolean notDisturb, int isLocalOnly, MXValueCallBack<MXSessionResult> callBack) {
        mMXSessionAPI.setSessionNotDisturb(sessionId,notDisturb,isLocalOnly,callBack);
    }

    /**
     * top and isLocalOnly land in the slots MXSessionAPI names isPullDelete and type.
     */
    @Override
    public void setSessionTop(String sessionId, boolean top, int isLocalOnly, MXValueCallBack<MXSessionResult> callBack) {
        mMXSessionAPI.setSessionTop(sessionId,top,isLocalOnly,callBack);
    }

    @Override
    public void setSingleMessageListener(MXListener.MXSingleMessageListener singleMessageListener) {
        mMXMessageAPI.setSingleMessageListener(singleMessageListener);
    }

    /**
     * The proxies and implementations stay in place after unInit, so a later init on the same
     * instance reaches the same implementation objects.
     */
    @Override
    public void unInit(MXCallBack callBack) {
        mMXSdkAPI.unInit(callBack);
    }


}
