/*
 * Declares the SDK's public surface: start-up with an app id and server id, starting and stopping
 * a chat, role and account data, avatar and resource downloads, one-to-one messaging and session
 * calls in com.sdk.mxsdk types, image and video selection, a debug switch and path lookup. Most
 * methods report through a callback. onStartChat, sendSingleMessage and resendMessage also return
 * a value directly, and getMXSdkApi hands out the underlying MXSdk object.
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

import java.util.List;

public interface IWMKefuSDK {
    /**
     * 初始化SDK
     */
    void init(Context context, int appId, String serverId, WMKefuCallback callback);

    /**
     * 开始聊天
     * @return 客服信息
     */
    WMKefuServiceInfo onStartChat(WMKefuCallback callback);

    /**
     * 设置客服状态改变监听器。
     */
    void setVipCusStateChangedListener(WMKefuCusStateChangeListener vipCusStateChangedListener);

    /**
     * 停止聊天
     */
    void onStopChat();


    /**
     * 更新角色信息
     */
    void updateGameRoleInfo(GameRoleInfo gameRoleInfo);

    /**
     * 获取用户信息
     */
    void queryAccountInfo(GameRoleInfo gameRoleInfo, WMKefuValueCallback<WMKefuServiceInfo> callback);


    /**
     * 下载在线头像
     */
    void downloadAvatar(String url, String folder, WMKefuValueCallback<String> callback);

    /**
     * Takes a full target file path instead of the folder that downloadAvatar takes, so the caller
     * chooses the file name.
     */
    void downloadAvatarWithAbsolute(String absoluteUrl, String fileFullPath, WMKefuValueCallback<String> callback);

    /**
     * 登出
     */
    void logout(MXCallBack callBack);

    /**
     * Returns service info with no callback, unlike onStartChat, which both takes a callback and
     * returns it.
     */
    WMKefuServiceInfo getWMKefuServiceInfo();

    void querySession(MXValueCallBack<MXSession> callBack);

    void setSingleMessageListener(SingleMessageListener listener);

    MXMessageResult sendSingleMessage(MXMessage sendMsg, int pushType, MXOfflinePushInfo pushInfo, String ext, MXValueCallBack<MXMessageCallbackResult> callBack);

    void downloadCOSResource(String cosResource, String downloadPath, int maxSize, int timeOut, MXDownloadCallback callBack);

    MXMessageResult resendMessage(String messageId, MXValueCallBack<MXMessageCallbackResult> callBack);

    void markMessageAsRead(int type, MXCallBack callBack);

    void getLocalSingleMessageList(String localMsgId, int size, MXValueCallBack<List<MXMessage>> callback);

    /**
     * 开始选择图片
     */
    void selectImagePath(Activity activity, WMKefuSelectCallback<String> onSelectListener);

    /**
     * Same selection as selectImagePath, but the result arrives as a Uri rather than a path
     * string.
     */
    void selectImageUri(Activity activity, WMKefuSelectCallback<Uri> onSelectListener);


    /**
     * 开始选择视频
     */
    void selectVideoPath(Activity activity, WMKefuSelectCallback<String> onSelectListener);

    /**
     * Uri counterpart of selectVideoPath.
     */
    void selectVideoUri(Activity activity, WMKefuSelectCallback<Uri> onSelectListener);

    /**
     * Takes the same three arguments as Activity.onActivityResult, so a host Activity can pass its
     * own result straight through.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);


    /**
     * 打开调试模式
     */
    void startDebug(boolean isDebug);

    String getOriginExt(MXMessage message);

    /**
     * Returns a PathConfig that bundles the cache, log and database directories.
     */
    PathConfig getCachePathConfig();

    MXSdk getMXSdkApi();
}
