/*
 * Gives callers one shared SDK object and routes every call through a reflective proxy. The single
 * instance is created when the class is initialised. Its constructor builds one WMKefuSdkImpl and
 * wraps it in a java.lang.reflect.Proxy for IWMKefuSDK. Each public method here passes its
 * arguments unchanged to mProxy, whose handler invokes the same method on that impl, so all calls
 * reach one impl object. A failure inside impl never reaches the caller: void methods return
 * normally and the others return null.
 */
package com.tortatix.vipimsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.sdk.mxsdk.MXCallBack;
import com.sdk.mxsdk.MXDownloadCallback;
import com.sdk.mxsdk.MXSdk;
import com.sdk.mxsdk.MXValueCallBack;
import com.sdk.mxsdk.bean.MXMessage;
import com.sdk.mxsdk.bean.MXMessageCallbackResult;
import com.sdk.mxsdk.bean.MXMessageResult;
import com.sdk.mxsdk.bean.MXOfflinePushInfo;
import com.sdk.mxsdk.bean.MXSession;
import com.tortatix.vipimsdk.core.WMKefuSdkImpl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

/**
 * Sdk的wrapper，通过动态代理调用实现类，调用异常时返回null
 */

public class WMKefuSDK implements IWMKefuSDK {
    /**
     * Typed as the interface, so callers see only IWMKefuSDK methods; the instance already exists
     * before init is ever called.
     */
    public static IWMKefuSDK getInstance() {
        return sInstance;
    }

    private static final WMKefuSDK sInstance = new WMKefuSDK();

    /**
     * Assigned once in the constructor and never reassigned; every forwarding method below depends
     * on it.
     */
    private IWMKefuSDK mProxy;

    private WMKefuSDK() {
        final IWMKefuSDK impl = new WMKefuSdkImpl();
        // The proxy implements only IWMKefuSDK, so only that interface's methods and Object's
        // equals, hashCode and toString are sent to the handler.
        mProxy = (IWMKefuSDK) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[]{IWMKefuSDK.class}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // Stays null when invoke throws. Every current interface method returns void or an
                // object, so this is harmless; a method added with a primitive return type would
                // get NullPointerException at the proxy call when impl fails.
                Object object = null;
                try {
                    // Method.invoke wraps anything the impl method throws in
                    // InvocationTargetException, which the catch below takes, so errors raised
                    // inside impl are swallowed too. For no-argument methods such as onStopChat,
                    // args is null, which invoke accepts.
                    object = method.invoke(impl,args);
                } catch (Exception e) {
                    // 异常被忽略，返回null
                }
                return object;
            }
        });
    }

    @Override
    public void downloadAvatar(String url, String folder, WMKefuValueCallback<String> callback) {
        mProxy.downloadAvatar(url, folder, callback);
    }

    @Override
    public void downloadAvatarWithAbsolute(String absoluteUrl, String fileFullPath, WMKefuValueCallback<String> callback) {
        mProxy.downloadAvatarWithAbsolute(absoluteUrl, fileFullPath, callback);
    }

    @Override
    public void downloadCOSResource(String cosResource, String downloadPath, int maxSize, int timeOut, MXDownloadCallback callBack) {
        mProxy.downloadCOSResource(cosResource, downloadPath, maxSize, timeOut, callBack);
    }

    @Override
    public PathConfig getCachePathConfig() {
        // Returns null rather than throwing when impl fails; the same holds for every method here
        // that returns a value.
        return mProxy.getCachePathConfig();
    }
    @Override
    public void getLocalSingleMessageList(String localMsgId, int size, MXValueCallBack<List<MXMessage>> callback) {
        mProxy.getLocalSingleMessageList(localMsgId, size, callback);
    }

    @Override
    public MXSdk getMXSdkApi() {
        return mProxy.getMXSdkApi();
    }

    @Override
    public String getOriginExt(MXMessage message) {
        return mProxy.getOriginExt(message);
    }

    @Override
    public WMKefuServiceInfo getWMKefuServiceInfo() {
        return mProxy.getWMKefuServiceInfo();
    }

    @Override
    public void init(Context context, int appId, String serverId, WMKefuCallback callback) {
        // Returns normally even when impl throws, so the caller gets no exception from a failed
        // init.
        mProxy.init(context, appId, serverId, callback);
    }

    @Override
    public void logout(MXCallBack callBack) {
        mProxy.logout(callBack);
    }

    @Override
    public void markMessageAsRead(int type, MXCallBack callBack) {
        mProxy.markMessageAsRead(type, callBack);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mProxy.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public WMKefuServiceInfo onStartChat(WMKefuCallback callback) {
        // May return null when impl fails, so callers must check the result before using it.
        return mProxy.onStartChat(callback);
    }

    @Override
    public void onStopChat() {
        mProxy.onStopChat();
    }

    @Override
    public void queryAccountInfo(GameRoleInfo gameRoleInfo, WMKefuValueCallback<WMKefuServiceInfo> callback) {
        mProxy.queryAccountInfo(gameRoleInfo, callback);
    }

    @Override
    public void querySession(MXValueCallBack<MXSession> callBack) {
        mProxy.querySession(callBack);
    }

    @Override
    public MXMessageResult resendMessage(String messageId, MXValueCallBack<MXMessageCallbackResult> callBack) {
        return mProxy.resendMessage(messageId, callBack);
    }

    @Override
    public void selectImagePath(Activity activity, WMKefuSelectCallback<String> onSelectListener) {
        mProxy.selectImagePath(activity, onSelectListener);
    }

    @Override
    public void selectImageUri(Activity activity, WMKefuSelectCallback<Uri> onSelectListener) {
        mProxy.selectImageUri(activity, onSelectListener);
    }

    @Override
    public void selectVideoPath(Activity activity, WMKefuSelectCallback<String> onSelectListener) {
        mProxy.selectVideoPath(activity, onSelectListener);
    }

    @Override
    public void selectVideoUri(Activity activity, WMKefuSelectCallback<Uri> onSelectListener) {
        mProxy.selectVideoUri(activity, onSelectListener);
    }

    @Override
    public MXMessageResult sendSingleMessage(MXMessage sendMsg, int pushType, MXOfflinePushInfo pushInfo, String ext, MXValueCallBack<MXMessageCallbackResult> callBack) {
        // Null here can mean the impl call threw; callers cannot tell that apart from impl
        // returning null itself.
        return mProxy.sendSingleMessage(sendMsg, pushType, pushInfo, ext, callBack);
    }

    @Override
    public void setSingleMessageListener(SingleMessageListener listener) {
        mProxy.setSingleMessageListener(listener);
    }

    @Override
    public void setVipCusStateChangedListener(WMKefuCusStateChangeListener vipCusStateChangedListener) {
        mProxy.setVipCusStateChangedListener(vipCusStateChangedListener);
    }

    @Override
    public void startDebug(boolean isDebug) {
        mProxy.startDebug(isDebug);
    }

    @Override
    public void updateGameRoleInfo(GameRoleInfo gameRoleInfo) {
        mProxy.updateGameRoleInfo(gameRoleInfo);
    }
}
