/*
 * Builds typed MXMessage objects and passes the messaging operations to the Native bridge: send,
 * insert, resend, recall, delete, read marks, history and local queries, unread count and
 * cloud-file download. The factory methods only fill in a body and a type code and touch no native
 * state. Most operations first ask CorePlatform whether the SDK is initialized. They then call
 * Native with an MXResponseEvent, whose JSON result is parsed into a StandardBaseResult and handed
 * to CorePlatform on the main thread through the one shared Handler. Send-style calls instead
 * return the synchronous native result and register the caller's callback with CorePlatform under
 * the client message id, while incoming single and group messages are rebuilt as MXMessage and
 * posted to the registered listeners.
 */
package com.sdk.mxsdk.im.core.impl;

import android.os.Handler;
import android.os.Looper;

import com.brimemex.google.gson.reflect.TypeToken;
import com.sdk.mxsdk.MXCallBack;
import com.sdk.mxsdk.MXDownloadCallback;
import com.sdk.mxsdk.MXListener;
import com.sdk.mxsdk.MXMessageAPI;
import com.sdk.mxsdk.MXValueCallBack;
import com.sdk.mxsdk.bean.MXMessage;
import com.sdk.mxsdk.bean.MXMessageCallbackResult;
import com.sdk.mxsdk.bean.MXMessageResult;
import com.sdk.mxsdk.bean.MXOfflinePushInfo;
import com.sdk.mxsdk.bean.MXProgressInfo;
import com.sdk.mxsdk.bean.body.MXCustomMsg;
import com.sdk.mxsdk.bean.body.MXFaceMsg;
import com.sdk.mxsdk.bean.body.MXFileMsg;
import com.sdk.mxsdk.bean.body.MXImageMsg;
import com.sdk.mxsdk.bean.body.MXLocationMsg;
import com.sdk.mxsdk.bean.body.MXPassMsg;
import com.sdk.mxsdk.bean.body.MXSoundMsg;
import com.sdk.mxsdk.bean.body.MXTextMsg;
import com.sdk.mxsdk.bean.body.MXVideoMsg;
import com.sdk.mxsdk.im.core.CorePlatform;
import com.sdk.mxsdk.im.core.MXGroupMessageEvent;
import com.sdk.mxsdk.im.core.MXHttpProgress;
import com.sdk.mxsdk.im.core.MXMessageEvent;
import com.sdk.mxsdk.im.core.MXResponseEvent;
import com.sdk.mxsdk.im.core.Native;
import com.sdk.mxsdk.im.core.bean.IMUnreadResult;
import com.sdk.mxsdk.im.core.bean.ImageInfo;
import com.sdk.mxsdk.im.core.bean.StandardBaseResult;
import com.sdk.mxsdk.im.core.helpler.JsonHelper;
import com.sdk.mxsdk.im.core.util.ImageUtils;
import com.sdk.mxsdk.im.core.util.Logger;
import com.sdk.mxsdk.im.core.util.MessageUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Also an InvocationHandler, so an instance can stand behind a java.lang.reflect.Proxy for
 * MXMessageAPI and have each proxied call run on itself.
 */
public class MXMessageImpl implements MXMessageAPI, InvocationHandler {
    private static final String TAG = MXMessageImpl.class.getName();
    /**
     * Native responses, download progress and incoming messages are all re-posted through this
     * handler, so caller callbacks and listeners run on the main thread rather than on the thread
     * the native layer calls back on.
     */
    private Handler mHandler;

    public MXMessageImpl() {
        // Binding to Looper.getMainLooper() targets the UI thread no matter which thread
        // constructs this object.
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Wraps the raw bytes as a custom body and tags the message with type code 100. The send and
     * insert methods read this code back with getMsgType(), both for
     * MessageUtils.messageBodyToJson and as the native msgType argument, so the code must stay
     * paired with the body set here.
     */
    @Override
    public MXMessage createCustomMessage(byte[] data) {
        MXMessage message = new MXMessage();
        MXCustomMsg customMsg = new MXCustomMsg(data);
        message.setCustomMsg(customMsg);
        message.setMsgType(100);
        return message;
    }

    /**
     * The id and the bytes go together into MXFaceMsg, and the message gets type code 2.
     */
    @Override
    public MXMessage createFaceMessage(int id, byte[] data) {
        MXMessage message = new MXMessage();
        MXFaceMsg faceMsg = new MXFaceMsg(id, data);
        message.setFaceMsg(faceMsg);
        message.setMsgType(2);
        return message;
    }

    /**
     * The file path and display name are kept as given, with nothing checked at creation time,
     * under type code 7.
     */
    @Override
    public MXMessage createFileMessage(String path, String name) {
        MXMessage message = new MXMessage();
        MXFileMsg fileMsg = new MXFileMsg(path, name);
        message.setFileMsg(fileMsg);
        message.setMsgType(7);
        return message;
    }

    @Override
    public MXMessage createImageMessage(String filePath) {
        MXMessage message = new MXMessage();
        MXImageMsg imageMsg = new MXImageMsg(filePath);
        ImageInfo imageInfo = ImageUtils.getImageInfo(filePath);
        // When ImageUtils returns null, the width and height are left unset and the message is
        // still returned with type code 3.
        if(imageInfo != null){
            imageMsg.setOriginImgWidth(imageInfo.getWidth());
            imageMsg.setOriginImgHeight(imageInfo.getHeight());
        }
        message.setImageMsg(imageMsg);
        message.setMsgType(3);
        return message;
    }

    @Override
    public MXMessage createLocationMessage(String desc, String latitude, String longitude) {
        MXMessage message = new MXMessage();
        MXLocationMsg locationMsg = new MXLocationMsg(desc, latitude, longitude);
        message.setLocationMsg(locationMsg);
        message.setMsgType(4);
        return message;
    }

    @Override
    public MXMessage createPassMessage(byte[] data) {
        MXMessage message = new MXMessage();
        MXPassMsg passMsg = new MXPassMsg();
        passMsg.setData(data);
        message.setPassMsg(passMsg);
        message.setMsgType(9);
        return message;
    }

    @Override
    public MXMessage createSoundMessage(String filePath, int duration, byte[] data) {
        MXMessage message = new MXMessage();
        MXSoundMsg soundMsg = new MXSoundMsg(duration, data, filePath);
        message.setSoundMsg(soundMsg);
        message.setMsgType(5);
        return message;
    }

    @Override
    public MXMessage createTextMessage(String content) {
        MXMessage message = new MXMessage();
        MXTextMsg textMsg = new MXTextMsg(content);
        message.setTextMsg(textMsg);
        message.setMsgType(1);
        return message;
    }

    @Override
    public MXMessage createVideoMessage(String filepath, String thumbFormat, int duration, String thumbPath) {
        MXMessage message = new MXMessage();
        MXVideoMsg videoMsg = new MXVideoMsg(filepath, thumbPath, thumbFormat, duration);
        message.setVideoMsg(videoMsg);
        message.setMsgType(6);
        return message;
    }

    @Override
    public void deleteLocalMessage(List<String> clientMsgIdList, final MXCallBack callback) {
        if (!CorePlatform.getInstance().isInitState()) {
            CorePlatform.getInstance().onError(callback, -2, "MXSdk not init！");
            return;
        }
        if (clientMsgIdList == null) {
            CorePlatform.getInstance().onError(callback, -3, "clientMsgIdList is null！");
            return;
        }
        // The id list becomes a JSON array string, for example ["a1","b2"], which is the only form
        // the native delete accepts here.
        String clientMsgIds = JsonHelper.toJson(clientMsgIdList);
        Logger.d(TAG, "clientMsgIds = " + clientMsgIds);
        // The request is sent even when callback is null, because the null check runs only when
        // the response arrives. The deletion still happens and its outcome is only logged.
        Native.pwim_delete_local_message(clientMsgIds, new MXResponseEvent() {
            @Override
            public void onResponse(int requestId, final int code, final String result, Object receiver) {
                Logger.d(TAG, "request = " + requestId + " code = " + code + " result = " + result);
                if (callback == null) {
                    Logger.e(TAG, "callback is null");
                    return;
                }
                // The response fields were declared final so this posted Runnable can read result
                // once it runs on the main thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The anonymous TypeToken subclass carries the target type to the JSON
                        // helper at runtime, and the parsed result goes to CorePlatform.callBack
                        // for delivery to the caller.
                        StandardBaseResult r = JsonHelper.fromJson(result, new TypeToken<StandardBaseResult>(){});
                        CorePlatform.getInstance().callBack(callback, r);
                    }
                });
            }

        }, MXSdkImpl.sContext);
    }

    @Override
    public void setMessagesLocalExt(List<String> clientMsgIdList, String ext, final MXCallBack callback) {
        if (!CorePlatform.getInstance().isInitState()) {
            CorePlatform.getInstance().onError(callback, -2, "MXSdk not init！");
            return;
        }
        String clientMsgIdListJson = JsonHelper.toJson(clientMsgIdList);
        Logger.d(TAG, "clientMsgIdListJson = " + clientMsgIdListJson);
        Native.pwim_request_set_message_info(clientMsgIdListJson, ext, new MXResponseEvent() {
            @Override
            public void onResponse(int requestId, final int code, final String result, Object receiver) {
                // Here the null check comes before logging, so a response that has no callback to
                // receive it is not logged with its code and result.
                if (callback == null) {
                    Logger.e(TAG, "callback is null");
                    return;
                }
                Logger.d(TAG, "request = " + requestId + " code = " + code + " result = " + result);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        StandardBaseResult r = JsonHelper.fromJson(result, new TypeToken<StandardBaseResult>(){});
                        CorePlatform.getInstance().callBack(callback, r);
                    }
                });
            }
        }, MXSdkImpl.sContext);
    }

    @Override
    public void cancelMessage(long msgId, final MXCallBack callback) {
        if (!CorePlatform.getInstance().isInitState()) {
            CorePlatform.getInstance().onError(callback, -2, "MXSdk not init！");
            return;
        }
        if (msgId == 0) {
            CorePlatform.getInstance().onError(callback, -3, "msgId is null！");
            return;
        }
        // The outcome arrives asynchronously, and like the other write calls it is posted to the
        // main thread only when a callback exists.
        Native.pwim_request_unsend_message(msgId, new MXResponseEvent() {
            @Override
            public void onResponse(int requestId, final int code, final String result, Object receiver) {
                Logger.d(TAG, "request = " + requestId + " code = " + code + " result = " + result);
                if (callback == null) {
                    Logger.e(TAG, "callback is null");
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        StandardBaseResult r = JsonHelper.fromJson(result, new TypeToken<StandardBaseResult>(){});
                        CorePlatform.getInstance().callBack(callback, r);
                    }
                });
            }
        }, MXSdkImpl.sContext);
    }

    @Override
    public void downloadCOSResource(String uuid, String path, int appIdAt3rd, int businessId, String fileId, final MXDownloadCallback callback) {
        if (!CorePlatform.getInstance().isInitState()) {
            CorePlatform.getInstance().onError(callback, -2, "MXSdk not init！");
            return;
        }
        if (path == null || uuid == null) {
            CorePlatform.getInstance().onError(callback, -3, "path is " + path + " uuid is " + uuid);
            return;
        }
        // Native takes fileId first, then the two ints, then uuid and path, an order different
        // from this method's parameters.
        Native.pwim_request_cloudfile(fileId, appIdAt3rd, businessId, uuid, path, new MXResponseEvent() {
            @Override
            public void onResponse(int requestId, final int code, final String result, Object receiver) {
                Logger.d(TAG, "request = " + requestId + " code = " + code + " result = " + result);
                if (callback == null) {
                    Logger.e(TAG, "callback is null");
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        StandardBaseResult r = JsonHelper.fromJson(result, new TypeToken<StandardBaseResult>(){});
                        CorePlatform.getInstance().callBack(callback, r);
                    }
                });
            }
        }, new MXHttpProgress() {
            @Override
            public void onProgress(String cmd, int seq, int code, String result, final int downloaded, final int total, Object extra) {
                Logger.d(TAG, "download = " + downloaded + " code = " + total + " result = " + total);
                if (callback == null) {
                    Logger.e(TAG, "callback is null");
                    return;
                }
                // downloaded and total are final so the Runnable can capture them. Each event
                // becomes a new MXProgressInfo, so 512 of 2048 reaches the caller as
                // MXProgressInfo(512, 2048).
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onProgress(new MXProgressInfo(downloaded, total));
                    }
                });
            }
        }, MXSdkImpl.sContext);
    }

    @Override
    public void cancelDownloadCOSResource(String uuid, String path, int appIdAt3rd, int businessId, String fileId, MXCallBack callback) {
        if (!CorePlatform.getInstance().isInitState()) {
            CorePlatform.getInstance().onError(callback, -2, "MXSdk not init！");
            return;
        }
        if (path == null || uuid == null) {
            CorePlatform.getInstance().onError(callback, -3, "path is " + path + " uuid is " + uuid);
            return;
        }
        Native.pwim_cancel_download(fileId, appIdAt3rd, businessId, uuid, path);
        CorePlatform.getInstance().onSuccess(callback);
    }

    @Override
    public void getHistorySingleMessageList(int limit, String toId, MXValueCallBack<List<MXMessage>> callback) {
        if (callback == null) {
            Logger.e(TAG, "callback is null");
            return;
        }
        if (!CorePlatform.getInstance().isInitState()) {
            CorePlatform.getInstance().onError(callback, -2, "MXSdk not init！");
            return;
        }
        Native.pwim_request_history_message(toId, 1, limit, new MXResponseEvent() {
            @Override
            public void onResponse(int requestId, final int code, final String result, Object receiver) {
                Logger.d(TAG, "request = " + requestId + " code = " + code + " result = " + result);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Parsing with the full type StandardBaseResult<List<MXMessage>> makes the
                        // payload deserialize into MXMessage elements rather than untyped JSON
                        // structures.
                        StandardBaseResult r = JsonHelper.fromJson(result, new TypeToken<StandardBaseResult<List<MXMessage>>>(){});
                        CorePlatform.getInstance().callBack(callback, r);
                    }
                });
            }

        }, MXSdkImpl.sContext);
    }

    @Override
    public void getHistoryGroupMessageList(int limit, String toId, MXValueCallBack<List<MXMessage>> callback) {
        if (callback == null) {
            Logger.e(TAG, "callback is null");
            return;
        }
        if (!CorePlatform.getInstance().isInitState()) {
            CorePlatform.getInstance().onError(callback, -2, "MXSdk not init！");
            return;
        }
        Native.pwim_request_history_message(toId, 2, limit, new MXResponseEvent() {
            @Override
            public void onResponse(int requestId, final int code, final String result, Object receiver) {
                Logger.d(TAG, "request = " + requestId + " code = " + code + " result = " + result);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        StandardBaseResult r = JsonHelper.fromJson(result, new TypeToken<StandardBaseResult<List<MXMessage>>>(){});
                        CorePlatform.getInstance().callBack(callback, r);
                    }
                });
            }

        }, MXSdkImpl.sContext);
    }

    @Override
    public void getLocalSingleMessageList(String toId, int startMsgId, String clientMsgId,
                                          final MXValueCallBack<List<MXMessage>> callback) {
        if (callback == null) {
            Logger.e(TAG, "callback is null");
            return;
        }
        if (!CorePlatform.getInstance().isInitState()) {
            CorePlatform.getInstance().onError(callback, -2, "MXSdk not init！");
            return;
        }
        Native.pwim_request_local_message(clientMsgId, 1, toId, startMsgId, new MXResponseEvent() {
            @Override
            public void onResponse(int requestId, final int code, final String result, Object receiver) {
                Logger.d(TAG, "request = " + requestId + " code = " + code + " result = " + result);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        StandardBaseResult r = JsonHelper.fromJson(result, new TypeToken<StandardBaseResult<List<MXMessage>>>(){});
                        CorePlatform.getInstance().callBack(callback, r);
                    }
                });
            }

        }, MXSdkImpl.sContext);
    }

    @Override
    public void getLocalGroupMessageList(String toId, int startMsgId, String clientMsgId,
                                         final MXValueCallBack<List<MXMessage>> callback) {
        if (callback == null) {
            Logger.e(TAG, "callback is null");
            return;
        }
        if (!CorePlatform.getInstance().isInitState()) {
            CorePlatform.getInstance().onError(callback, -2, "MXSdk not init！");
            return;
        }
        Native.pwim_request_local_message(clientMsgId, 2, toId, startMsgId, new MXResponseEvent() {
            @Override
            public void onResponse(int requestId, final int code, final String result, Object receiver) {
                Logger.d(TAG, "request = " + requestId + " code = " + code + " result = " + result);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        StandardBaseResult r = JsonHelper.fromJson(result, new TypeToken<StandardBaseResult<List<MXMessage>>>(){});
                        CorePlatform.getInstance().callBack(callback, r);
                    }
                });
            }

        }, MXSdkImpl.sContext);
    }

    /**
     * Turns the synchronous native send result into the public MXMessageResult. The clientMsgId,
     * msgSeq and time are always copied when a result exists, whatever the code. With code 0 the
     * callback is stored in CorePlatform under clientMsgId, and nothing is reported to it yet.
     * With any other code, say 5 with message "m", it gets onError(callback, 5, "m") at once. A
     * null native result returns null and touches no callback.
     */
    private MXMessageResult messageCallBack(MXValueCallBack callBack, com.sdk.mxsdk.im.core.MXMessageResult result) {
        String clientMsgId = null;
        MXMessageResult mxMessageResult = null;
        if (result != null) {
            mxMessageResult = new MXMessageResult();
            mxMessageResult.setClientMsgId(result.clientMsgId);
            mxMessageResult.setMsgSeq(result.msgSeq);
            mxMessageResult.setMsgTime(result.time);
            clientMsgId = result.clientMsgId;
            // Only a zero code counts as accepted, so the callback is registered under the id
            // native just assigned.
            if(result.code == 0) {
                CorePlatform.getInstance().addMessageCallBack(clientMsgId, callBack);
            } else {
                CorePlatform.getInstance().onError(callBack, result.code, result.message);
            }
        }
        return mxMessageResult;
    }

    @Override
    public MXMessageResult insertLocalSingleMessage(String to, MXMessage message, final String localExt, final MXValueCallBack<MXMessageCallbackResult> callback) {
        MXMessageResult mxMessageResult = null;
        if (!CorePlatform.getInstance().isInitState()) {
            CorePlatform.getInstance().onError(callback, -2, "MXSdk not init！");
            return new MXMessageResult();
        }
        if (message == null) {
            CorePlatform.getInstance().onError(callback, -3, "message is null！");
            return new MXMessageResult();
        }
        // Serializes only the body, chosen by the message's own type code. The same code is passed
        // to native so the body can be read back.
        String jsonMessage = MessageUtils.messageBodyToJson(message, message.getMsgType());
        final com.sdk.mxsdk.im.core.MXMessageResult nativeResult = Native.pwim_send_local_message(to, message.getMsgType(), jsonMessage, -1, localExt);
        Logger.d(TAG, " nativeResult = " + JsonHelper.toJson(nativeResult));
        mxMessageResult = messageCallBack(callback, nativeResult);
        return mxMessageResult;
    }

    @Override
    public MXMessageResult insertLocalGroupMessage(String to, MXMessage message, final String localExt,
                                                   final MXValueCallBack<MXMessageCallbackResult> callback) {
        MXMessageResult mxMessageResult = null;
        if (!CorePlatform.getInstance().isInitState()) {
            CorePlatform.getInstance().onError(callback, -2, "MXSdk not init！");
            return new MXMessageResult();
        }
        if (message == null) {
            CorePlatform.getInstance().onError(callback, -3, "message is null！");
            return new MXMessageResult();
        }
        String jsonMessage = MessageUtils.messageBodyToJson(message, message.getMsgType());
        final com.sdk.mxsdk.im.core.MXMessageResult nativeResult = Native.pwim_send_group_local_message(to, message.getMsgType(), jsonMessage, -1, localExt);
        Logger.d(TAG, " nativeResult = " + JsonHelper.toJson(nativeResult));
        mxMessageResult = messageCallBack(callback, nativeResult);
        return mxMessageResult;
    }

    @Override
    public MXMessageResult sendSingleMessage(String to, MXMessage message, int pushType, MXOfflinePushInfo offlinePushInfo, final String cloudExt, final MXValueCallBack<MXMessageCallbackResult> callback) {
        MXMessageResult mxMessageResult = null;
        if (!CorePlatform.getInstance().isInitState()) {
            CorePlatform.getInstance().onError(callback, -2, "MXSdk not init！");
            return new MXMessageResult();
        }
        if (message == null) {
            CorePlatform.getInstance().onError(callback, -3, "message is null！");
            return new MXMessageResult();
        }
        String jsonMessage = MessageUtils.messageBodyToJson(message, message.getMsgType());
        String jsonPushInfo = JsonHelper.toJson(offlinePushInfo, MXOfflinePushInfo.class);
        // Logs the full outgoing body and ext at debug level before the native call, so a failing
        // send can be matched to its input.
        Logger.d(TAG, " to = "+to+" msgType = "+message.getMsgType()+" jsonMessage = "+jsonMessage+" pushType = "+pushType+" ext = "+cloudExt);
        final com.sdk.mxsdk.im.core.MXMessageResult nativeResult = Native.pwim_send_message(to, message.getMsgType(), jsonMessage, pushType, cloudExt, jsonPushInfo);
        Logger.d(TAG, " nativeResult = " + JsonHelper.toJson(nativeResult));
        mxMessageResult = messageCallBack(callback, nativeResult);
        return mxMessageResult;
    }

    @Override
    public void getTotalUnReadMessageCount(final MXValueCallBack<Integer> callback) {
        if (!CorePlatform.getInstance().isInitState()) {
            CorePlatform.getInstance().onError(callback, -2, "MXSdk not init！");
            return;
        }
        Native.pwim_request_unread_count(new MXResponseEvent() {
            @Override
            public void onResponse(int requestId, final int code, final String result, Object receiver) {
                if (callback == null) {
                    Logger.e(TAG, "callback is null");
                    return;
                }
                Logger.d(TAG, "request = " + requestId + " code = " + code + " result = " + result);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        StandardBaseResult<IMUnreadResult> unreadResult = JsonHelper.fromJson(result, new TypeToken<StandardBaseResult<IMUnreadResult>>(){});
                        // A zero code passes the result's unreadCount to onSuccess, for example 7.
                        // A non-zero code forwards the server code and message to onError, and a
                        // response that parses to null is reported as -1 with "result is null".
                        if (unreadResult != null) {
                            if (unreadResult.getCode() == 0) {
                                if (unreadResult.getResult() != null) {
                                    CorePlatform.getInstance().onSuccess(callback, unreadResult.getResult().getUnreadCount());
                                }
                            } else {
                                CorePlatform.getInstance().onError(callback,  unreadResult.getCode(),  unreadResult.getMessage());
                            }
                        } else {
                            CorePlatform.getInstance().onError(callback, -1, "result is null");
                        }
                    }
                });
            }
        }, MXSdkImpl.sContext);
    }

    @Override
    public MXMessageResult resendMessage(String clientMsgId, MXValueCallBack<MXMessageCallbackResult> callback) {
        MXMessageResult mxMessageResult = null;
        if (!CorePlatform.getInstance().isInitState()) {
            CorePlatform.getInstance().onError(callback, -2, "MXSdk not init！");
            return new MXMessageResult();
        }
        if (clientMsgId == null) {
            CorePlatform.getInstance().onError(callback, -3, "clientMsgId is null！");
            return new MXMessageResult();
        }
        com.sdk.mxsdk.im.core.MXMessageResult nativeResult = Native.pwim_resend_message(clientMsgId);
        mxMessageResult = messageCallBack(callback, nativeResult);
        return mxMessageResult;
    }

    @Override
    public MXMessageResult sendGroupMessage(String to, boolean bAtAll, List<String> atList, MXMessage message, int flag, MXOfflinePushInfo offlinePushInfo, String ext, final MXValueCallBack<MXMessageCallbackResult> callback) {
        MXMessageResult mxMessageResult = null;
        if (!CorePlatform.getInstance().isInitState()) {
            CorePlatform.getInstance().onError(callback, -2, "MXSdk not init！");
            return new MXMessageResult();
        }

        if (message == null) {
            CorePlatform.getInstance().onError(callback, -3, "message is null！");
            return new MXMessageResult();
        }
        String jsonMessage = MessageUtils.messageBodyToJson(message, message.getMsgType());
        String jsonPushInfo = JsonHelper.toJson(offlinePushInfo, MXOfflinePushInfo.class);
        String atLists = JsonHelper.toJson(atList);
        Logger.d(TAG, "atlist = " + atLists);
        final com.sdk.mxsdk.im.core.MXMessageResult nativeResult = Native.pwim_send_group_message(to, bAtAll, atLists,
                message.getMsgType(), jsonMessage, flag, ext, jsonPushInfo);
        Logger.d(TAG, " nativeResult = " + JsonHelper.toJson(nativeResult));
        mxMessageResult = messageCallBack(callback, nativeResult);
        return mxMessageResult;
    }

    @Override
    public void setGroupMessageListener(final MXListener.MXGroupMessageListener messageListener) {

        if (messageListener == null) {
            Logger.e(TAG, "messageListener is null");
            return;
        }
        Native.pwim_set_group_message_listener(new MXGroupMessageEvent() {
            @Override
            public void onMessageEvent(long id, String clientMsgId, final String msgSeq, final long msgTime,
                                       final boolean isFromMe, final String from,
                                       final String gid, final boolean atAll, final boolean atMe,
                                       final int msgType, final String msgBody, final boolean isCancel,
                                       final int pushType, final String ext, final int sendStatus, Object receiver) {
                Logger.d(TAG, "id = " + id + " clientMsgId= " + clientMsgId + " msgSeq= " + msgSeq+ " msgTime= " + msgTime +
                        " isFromMe= " + isFromMe + " from= " + from + " gid= " + gid + " atall= " + atAll +
                        " atme= " + atMe + " msgType= " + msgType + " msgBody = " +
                        msgBody + " is_cancel = " +isCancel +
                        " pushtype = "+ pushType + " ext = " + ext + " sendStatus = " + sendStatus);

                Logger.i(TAG, "id = " + id + " from= " + from + " gid= " + gid + " msgType= " + msgType + " msgBody = " + msgBody);

                // The header fields are copied at once on the callback thread. Only the body is
                // decoded inside the posted Runnable, by MessageUtils.jsonToMessageBody from
                // msgBody and msgType, so the listener gets the completed message on the main
                // thread.
                final MXMessage message = new MXMessage();
                // Type 2 here and 1 in setSingleMessageListener is how the two listener paths tag
                // their messages. Group messages also carry gid, atMe and atAll, while single ones
                // carry to instead.
                message.setType(2);
                message.setFromMe(isFromMe);
                message.setMsgId(id);
                message.setMsgSeq(msgSeq);
                message.setClientMsgId(clientMsgId);
                message.setGid(gid);
                message.setAtMe(atMe);
                message.setAtAll(atAll);
                message.setFrom(from);
                message.setMsgTime(msgTime);
                message.setExt(ext);
                message.setMsgType(msgType);
                message.setCancel(isCancel);
                message.setPushType(pushType);
                message.setSendStatus(sendStatus);
                // mHandler is set in the constructor and never reassigned in this class. When it
                // is null the message is logged as dropped instead of delivered.
                if (mHandler != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            messageListener.onRecvNewGroupMessage(MessageUtils.jsonToMessageBody(message, msgBody, msgType));
                        }
                    });
                } else {
                    Logger.e(TAG, "mHandler is null, init finished!");
                }
            }
        }, MXSdkImpl.sContext);
    }

    @Override
    public void setSingleMessageListener(final MXListener.MXSingleMessageListener messageListener) {

        if (messageListener == null) {
            Logger.e(TAG, "messageListener is null");
            return;
        }
        Native.pwim_set_message_listener(new MXMessageEvent() {
            @Override
            public void onMessageEvent(long id, final String clientMsgId, final String msgSeq, final long msgTime,
                                       final boolean isFromMe, final String from, final String to,
                                       final int msgType, final String msgBody, final boolean isCancel,
                                       final int pushType, final String ext, final int sendStatus, Object receiver) {

                Logger.d(TAG, "id = " + id + " clientMsgId= " + clientMsgId + " msgSeq= " + msgSeq + " msgTime= " + msgTime +
                        " isFromMe= " + isFromMe + " from= " + from + " to= " + to + " msgType= " + msgType + " msgBody = " +
                        msgBody + " is_cancel = " +isCancel +
                        " pushtype = "+ pushType + " ext = " + ext + " sendStatus = " + sendStatus);

                final MXMessage message = new MXMessage();
                message.setType(1);
                message.setFromMe(isFromMe);
                message.setMsgId(id);
                message.setClientMsgId(clientMsgId);

                message.setTo(to);
                message.setFrom(from);
                message.setMsgSeq(msgSeq);
                message.setMsgTime(msgTime);
                message.setExt(ext);
                message.setMsgType(msgType);
                message.setCancel(isCancel);
                message.setPushType(pushType);
                message.setSendStatus(sendStatus);
                if (mHandler != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            messageListener.onRecvNewSingleMessage(MessageUtils.jsonToMessageBody(message, msgBody, msgType));
                        }
                    });
                } else {
                    Logger.e(TAG, "mHandler is null, init finished!");
                }
            }
        },MXSdkImpl.sContext);
    }

    @Override
    public void setMessageCancelListener(MXListener.MXMessageCancelListener eventListener) {
        if (eventListener == null) {
            Logger.e(TAG, "eventListener is null");
            return;
        }
        CorePlatform.getInstance().setMessageCancelListener(eventListener);
    }

    @Override
    public void markMessageAsRead(int type, String messageId, final MXCallBack callback) {
        if (!CorePlatform.getInstance().isInitState()) {
            CorePlatform.getInstance().onError(callback, -2, "MXSdk not init！");
            return;
        }
        Native.pwim_set_hasread(messageId, type, new MXResponseEvent() {
            @Override
            public void onResponse(int requestId, final int code, final String result, Object receiver) {
                if (callback == null) {
                    Logger.e(TAG, "callback is null");
                    return;
                }
                Logger.d(TAG, "request = " + requestId + " code = " + code + " result = " + result);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        StandardBaseResult r = JsonHelper.fromJson(result, new TypeToken<StandardBaseResult>(){});
                        CorePlatform.getInstance().callBack(callback, r);
                    }
                });
            }
        }, MXSdkImpl.sContext);
    }
    @Override
    public  void markAllMessageAsRead(final MXCallBack callback) {
        if (!CorePlatform.getInstance().isInitState()) {
            CorePlatform.getInstance().onError(callback, -2, "MXSdk not init！");
            return;
        }
        Native.pwim_set_all_hasread(new MXResponseEvent() {
            @Override
            public void onResponse(int requestId, final int code, final String result, Object receiver) {
                if (callback == null) {
                    Logger.e(TAG, "callback is null");
                    return;
                }
                Logger.d(TAG, "request = " + requestId + " code = " + code + " result = " + result);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        StandardBaseResult r = JsonHelper.fromJson(result, new TypeToken<StandardBaseResult>(){});
                        CorePlatform.getInstance().callBack(callback, r);
                    }
                });
            }
        }, MXSdkImpl.sContext);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        return method.invoke(this, args);
    }

}
