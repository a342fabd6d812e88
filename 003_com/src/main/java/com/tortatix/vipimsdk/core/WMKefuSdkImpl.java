/*
 * Implements the SDK's public interface by passing calls to a chat session, a message dispatcher,
 * a heartbeat scheduler and the MXSdk singleton. init only stores the context, account id and path
 * in the shared KeFuCore singleton. onStartChat refuses to run until a context is stored, and it
 * starts the heartbeat once the session's startChat reports success. Messaging, session,
 * read-mark, history, resend and download calls reach MXSdk only while the session reports
 * started, and most address the peer by the GsImId of the VIP service held in KeFuCore; otherwise
 * they report error 20001. Image and video selection goes through the MediaPicker singleton, and
 * onActivityResult forwards to that same picker.
 */
package com.tortatix.vipimsdk.core;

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
import com.tortatix.vipimsdk.GameRoleInfo;
import com.tortatix.vipimsdk.IWMKefuSDK;
import com.tortatix.vipimsdk.PathConfig;
import com.tortatix.vipimsdk.SingleMessageListener;
import com.tortatix.vipimsdk.WMKefuCallback;
import com.tortatix.vipimsdk.WMKefuCusStateChangeListener;
import com.tortatix.vipimsdk.WMKefuSelectCallback;
import com.tortatix.vipimsdk.WMKefuServiceInfo;
import com.tortatix.vipimsdk.WMKefuValueCallback;
import com.tortatix.vipimsdk.core.beat.BeatMessages;
import com.tortatix.vipimsdk.core.beat.HeartBeat;
import com.tortatix.vipimsdk.core.bean.ExtBean;
import com.tortatix.vipimsdk.core.bean.VipService;
import com.tortatix.vipimsdk.core.util.GsonUtil;
import com.tortatix.vipimsdk.core.util.LogUtil2;

import java.util.List;

/**
 * Keeps no state beyond the three collaborators; context, account, role and VIP service data all
 * live in KeFuCore.
 */
public class WMKefuSdkImpl implements IWMKefuSDK {

    //当前Vip会话相关的
    private final ChatSession chatSession;

    //消息分发相关的
    private final MessageDispatcher messageDispatcher;

    //心跳相关的
    private final HeartBeat heartbeatScheduler;

    /**
     * The dispatcher is built first because the heartbeat and the session both take it, so all
     * three share one dispatcher. The session is also handed to the MessageSender singleton, so
     * that singleton holds whichever session was passed to it last.
     */
    public WMKefuSdkImpl() {
        messageDispatcher = new MessageDispatcher();
        heartbeatScheduler = new HeartBeat(messageDispatcher);
        chatSession = new ChatSession(messageDispatcher);
        MessageSender.getInstance().setChatSession(chatSession);
    }

    @Override
    public void init(Context context, int accountId, String accountPath, WMKefuCallback callback) {
        KeFuCore.INSTANCE.setContext(context);
        KeFuCore.INSTANCE.setAccountId(accountId);
        KeFuCore.INSTANCE.setAccountPath(accountPath);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void logout(MXCallBack callback) {
        // With no started chat, MXSdk logout is skipped and the callback just succeeds. Otherwise
        // the heartbeat stops first, then MXSdk logout is requested, and the login result is
        // cleared right after that call returns, without waiting for the callback.
        if (chatSession.isStarted()) {
            onStopChat();
            MXSdk.getInstance().logout(callback);
            chatSession.setLoginResult(null);
        } else {
            if (callback != null) {
                callback.onSuccess();
            }
        }

    }

    @Override
    public void updateGameRoleInfo(GameRoleInfo gameRoleInfo) {
        // A null role info is ignored and the stored one stays. BeatMessages is notified only
        // after KeFuCore holds the new value.
        if (gameRoleInfo == null) {
            return;
        }
        KeFuCore.INSTANCE.setGameRoleInfo(gameRoleInfo);
        BeatMessages.onGameRoleInfoUpdated();
    }

    @Override
    public PathConfig getCachePathConfig() {
        // A new PathConfig is built on each call from KeFuCore's current cache path.
        return new PathConfig(KeFuCore.INSTANCE.getCachePath());
    }

    @Override
    public WMKefuServiceInfo getWMKefuServiceInfo() {
        // The online flag always comes from the dispatcher. The service fields stay unset whenever
        // KeFuCore holds no VipService.
        WMKefuServiceInfo wmKefuServiceInfo = new WMKefuServiceInfo();
        wmKefuServiceInfo.setOnline(messageDispatcher.isOnline());
        VipService vipService = KeFuCore.INSTANCE.getVipService();
        if (vipService != null) {
            wmKefuServiceInfo.setServiceAvatar(vipService.getGsGameAvatar());
            wmKefuServiceInfo.setServiceLevel(vipService.getRoleServiceLevel());
            wmKefuServiceInfo.setServiceGsImId(vipService.getGsImId());
            wmKefuServiceInfo.setServiceMood(vipService.getGsGameMood());
            wmKefuServiceInfo.setServiceName(vipService.getServiceManagerName());
        }
        return wmKefuServiceInfo;
    }

    @Override
    public String getOriginExt(MXMessage mxMessage) {
        // Returns the external field from the message's ext JSON. It returns an empty string for a
        // null message, when parsing yields null, or when the field is absent.
        if (mxMessage == null) {
            return "";
        }
        ExtBean extBean = GsonUtil.fromJsonClass(mxMessage.getExt(), ExtBean.class);
        if (extBean != null && extBean.getExternal() != null) {
            return extBean.getExternal();
        }
        return "";
    }

    @Override
    public void downloadAvatar(String url, String folder,
                               WMKefuValueCallback<String> callback) {
        FileDownloader.downloadAvatar(url, folder, callback);
    }

    @Override
    public void downloadAvatarWithAbsolute(String absoluteUrl, String fileFullPath,
                                           WMKefuValueCallback<String> callback) {
        FileDownloader.downloadAvatarWithAbsolute(absoluteUrl, fileFullPath, callback);
    }

    @Override
    public WMKefuServiceInfo onStartChat(final WMKefuCallback callback) {
        // Without a context from init, the callback gets 20006 and startChat is never called. In
        // both branches the returned info is built as soon as startChat returns, not inside its
        // callback, so it reflects the state at call time.
        if (KeFuCore.INSTANCE.getContext() == null) {
            if (callback != null) {
                callback.onFail(20006, "please init sdk first");
            }
        } else {
            chatSession.startChat(new WMKefuCallback() {
                @Override
                public void onSuccess() {
                    // The heartbeat starts only after the session reports success, so a failed
                    // start leaves it stopped.
                    heartbeatScheduler.start();
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }

                @Override
                public void onFail(int errorCode, String errorDesc) {
                    if (callback != null) {
                        callback.onFail(errorCode, errorDesc);
                    }
                }
            });
        }
        return getWMKefuServiceInfo();
    }

    @Override
    public void onStopChat() {
        // Stops only the heartbeat and leaves the session and MX login in place; logout calls this
        // before asking MXSdk to log out.
        heartbeatScheduler.stop();
    }

    @Override
    public void startDebug(boolean enable) {
        LogUtil2.setDebug(enable);
    }

    @Override
    public void queryAccountInfo(final GameRoleInfo gameRoleInfo,
                                 final WMKefuValueCallback<WMKefuServiceInfo> callback) {
        // Uses the same init guard and error code as onStartChat, and also logs a hint.
        if (KeFuCore.INSTANCE.getContext() == null) {
            LogUtil2.d("Please call WMKefuSDK.getInstance.init() first");
            if (callback != null) {
                callback.onFail(20006, "please init sdk first");
            }
            return;
        }
        chatSession.queryAccountInfo(gameRoleInfo, new WMKefuCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    // The service info is rebuilt only after the session reports success, so it
                    // reflects KeFuCore's VipService at that moment.
                    callback.onSuccess(getWMKefuServiceInfo());
                }
            }

            @Override
            public void onFail(int errorCode, String errorDesc) {
                if (callback != null) {
                    callback.onFail(errorCode, errorDesc);
                }
            }
        });
    }

    @Override
    public MXMessageResult sendSingleMessage(final MXMessage mxMessage, int pushType,
                                             MXOfflinePushInfo pushInfo, String ext,
                                             final MXValueCallBack<MXMessageCallbackResult> callback) {
        // Only on this branch is the caller's ext replaced by the JSON of the ExtBean that
        // BeatMessages builds from it. This branch returns the sender's result. The callback is
        // invoked without a null check in both paths, so callers must pass one.
        if (chatSession.isStarted()) {
            ext = GsonUtil.toJson(BeatMessages.createExtBean(ext));
            return MessageSender.getInstance().sendSingleMessage(mxMessage, pushType, pushInfo, ext, new MXValueCallBack<MXMessageCallbackResult>() {
                @Override
                public void onSuccess(MXMessageCallbackResult mxMessageCallbackResult) {
                    // The caller hears of success first. If the dispatcher then reports the agent
                    // offline and BeatMessages does not class the sent message as an agent
                    // message, a text message carrying the VIP service's default reply is created
                    // and dispatched on the main handler as if it had been received. This needs a
                    // non-null VipService at that point.
                    callback.onSuccess(mxMessageCallbackResult);
                    // 客服不在线时，本地插入一条默认回复
                    if (!messageDispatcher.isOnline() && !BeatMessages.isKefuMessage(mxMessage)) {
                        final MXMessage receiveMxMessage = getMXSdkApi().createTextMessage(KeFuCore.INSTANCE.getVipService().getGsGameDefaultMsg());
                        KeFuCore.INSTANCE.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                messageDispatcher.dispatchMessage(receiveMxMessage);
                            }
                        });
                    }

                }

                @Override
                public void onError(int code, String reason) {
                    callback.onError(code, reason);
                }
            });
        }
        // This is reached only when the session is not started, because the started branch
        // returns; the caller gets 20001 and an empty result.
        callback.onError(20001, "start chat is failed");
        return new MXMessageResult();
    }


    @Override
    public void querySession(MXValueCallBack<MXSession> callback) {
        if (chatSession.isStarted()) {
            // The peer id comes from the VipService, which is dereferenced without a check, so it
            // must be set whenever the session reports started.
            MXSdk.getInstance().querySession(1, KeFuCore.INSTANCE.getVipService().getGsImId(), false, callback);
        } else {
            callback.onError(20001, "start chat is failed");
        }
    }

    @Override
    public void markMessageAsRead(int type, MXCallBack callback) {
        if (chatSession.isStarted()) {
            MXSdk.getInstance().markMessageAsRead(type, KeFuCore.INSTANCE.getVipService().getGsImId(),
                    callback);
        } else {
            callback.onError(20001, "start chat is failed");
        }
    }

    @Override
    public void getLocalSingleMessageList(String localMsgId, int size,
                                          MXValueCallBack<List<MXMessage>> callBack) {
        if (chatSession.isStarted()) {
            MXSdk.getInstance().getLocalSingleMessageList(localMsgId, size, KeFuCore.INSTANCE.getVipService()
                    .getGsImId(), callBack);
        } else {
            callBack.onError(20001, "start chat is failed");
        }
    }

    @Override
    public MXMessageResult resendMessage(String messageId,
                                         MXValueCallBack<MXMessageCallbackResult> callBack) {
        if (chatSession.isStarted()) {
            // Resending needs only the message id, not a peer id. When the session is not started,
            // the error is reported and an empty MXMessageResult is returned.
            return MXSdk.getInstance().resendMessage(messageId, callBack);
        } else {
            callBack.onError(20001, "start chat is failed");
        }
        return new MXMessageResult();
    }

    @Override
    public void downloadCOSResource(String objectKey, String url, int start, int end,
                                    MXDownloadCallback callback) {
        if (chatSession.isStarted()) {
            MXSdk.getInstance().downloadCOSResource(objectKey, url, start, end, KeFuCore.INSTANCE.getVipService()
                    .getGsImId(), callback);
        } else {
            callback.onError(20001, "start chat is failed");
        }
    }

    @Override
    public void setSingleMessageListener(SingleMessageListener singleMessageListener) {
        // The listener is stored on the shared dispatcher, which also delivers the locally
        // inserted offline default reply.
        messageDispatcher.setSingleMessageListener(singleMessageListener);
    }

    @Override
    public MXSdk getMXSdkApi() {
        return MXSdk.getInstance();
    }

    @Override
    public void selectImageUri(Activity activity, WMKefuSelectCallback<Uri> imageUri) {
        MediaPicker.getInstance().selectImage(activity, imageUri);
    }

    @Override
    public void selectImagePath(final Activity activity,
                                final WMKefuSelectCallback<String> imagePath) {
        // The picker yields a Uri, which is turned into a file path through getPathFromUri. A null
        // Uri is passed on as a null path, and a null callback drops the result.
        MediaPicker.getInstance().selectImage(activity, new WMKefuSelectCallback<Uri>() {
            @Override
            public void onFinish(Uri uri) {
                if (uri != null) {
                    if (imagePath != null) {
                        imagePath.onFinish(MediaPicker.getInstance().getPathFromUri(activity, uri));
                    }
                } else {
                    if (imagePath != null) {
                        imagePath.onFinish(null);
                    }
                }
            }
        });
    }

    @Override
    public void selectVideoUri(Activity activity, WMKefuSelectCallback<Uri> videoUri) {
        MediaPicker.getInstance().selectVideo(activity, videoUri);
    }

    @Override
    public void selectVideoPath(final Activity activity,
                                final WMKefuSelectCallback<String> videoPath) {
        // Follows the same Uri-to-path steps as selectImagePath, using the video picker.
        MediaPicker.getInstance().selectVideo(activity, new WMKefuSelectCallback<Uri>() {
            @Override
            public void onFinish(Uri uri) {
                if (uri != null) {
                    if (videoPath != null) {
                        videoPath.onFinish(MediaPicker.getInstance().getPathFromUri(activity, uri));
                    }
                } else {
                    if (videoPath != null) {
                        videoPath.onFinish(null);
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards to the picker singleton that received the selectImage and selectVideo requests.
        MediaPicker.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setVipCusStateChangedListener(WMKefuCusStateChangeListener stateChangeListene) {
        // The public listener is wrapped in a CusStateListenerAdapter before the dispatcher gets
        // it.
        messageDispatcher.setCusStateChangeListener(new CusStateListenerAdapter(stateChangeListene));
    }
}
