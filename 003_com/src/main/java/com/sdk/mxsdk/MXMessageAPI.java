/*
 * Message operations: building typed messages, sending them to a user or group, reading server
 * history and local storage, editing local records, cancelling messages, read state and resource
 * downloads, plus setting the listeners for incoming messages and cancellations. Builders return
 * an MXMessage directly. The send, resend and insert calls return an MXMessageResult and also
 * report through an MXValueCallBack, while the rest answer only through callbacks. Unlike the
 * sibling API interfaces, it does not extend IProguard.
 */
package com.sdk.mxsdk;

import com.sdk.mxsdk.bean.MXMessage;
import com.sdk.mxsdk.bean.MXMessageCallbackResult;
import com.sdk.mxsdk.bean.MXMessageResult;
import com.sdk.mxsdk.bean.MXOfflinePushInfo;

import java.util.List;

public interface MXMessageAPI {
    void setSingleMessageListener(MXListener.MXSingleMessageListener messageListener);

    void setGroupMessageListener(MXListener.MXGroupMessageListener messageListener);

    void setMessageCancelListener(MXListener.MXMessageCancelListener messageCancelListener);

    /**
     * Download and its cancel take the same five identifying arguments in the same order; only the
     * callback type differs, MXDownloadCallback versus MXCallBack.
     */
    void downloadCOSResource(String cosKey, String cosUrl, int appid, int type, String value, MXDownloadCallback myCosFileCallback);

    void cancelDownloadCOSResource(String cosKey, String cosUrl, int appid, int type, String value, MXCallBack myCosFileCancel);

    /**
     * Builder methods return an MXMessage synchronously with no callback, and that MXMessage is
     * the type the send and local-insert methods take.
     */
    MXMessage createImageMessage(String path);

    MXMessage createSoundMessage(String audioText, int audioDuration, byte[] audioData);

    MXMessage createCustomMessage(byte[] data);

    MXMessage createPassMessage(byte[] data);

    MXMessage createTextMessage(String text);

    MXMessage createFaceMessage(int customIndex, byte[] customData);

    MXMessage createLocationMessage(String desc, String latitude, String longitude);

    MXMessage createFileMessage(String path, String name);

    MXMessage createVideoMessage(String path, String fileType, int duration, String thumbPath);

    MXMessageResult sendSingleMessage(String userId, MXMessage message, int priority, MXOfflinePushInfo offlinePushInfo,String cbExt, MXValueCallBack<MXMessageCallbackResult> callBack);

    MXMessageResult sendGroupMessage(String groupId, boolean onlineOnly, List<String> atList, MXMessage message, int priority, MXOfflinePushInfo offlinePushInfo,String cbExt, MXValueCallBack<MXMessageCallbackResult> callBack);

    MXMessageResult resendMessage(String messageId,MXValueCallBack<MXMessageCallbackResult> callBack);

    /**
     * History calls take the count first, whereas the local-list calls below take the id first and
     * the count second.
     */
    void getHistorySingleMessageList(int count, String userId, MXValueCallBack<List<MXMessage>> callBack);

    void getHistoryGroupMessageList(int count, String groupId, MXValueCallBack<List<MXMessage>> callBack);

    void getLocalSingleMessageList(String userId, int count, String messageId, MXValueCallBack<List<MXMessage>> callBack);

    void getLocalGroupMessageList(String groupId, int count, String messageId, MXValueCallBack<List<MXMessage>> callBack);

    void deleteLocalMessage(List<String> messageIds, MXCallBack callBack);

    void setMessagesLocalExt(List<String> messageIds, String localExt, MXCallBack callBack);

    MXMessageResult insertLocalSingleMessage(String userId, MXMessage message, String status,MXValueCallBack<MXMessageCallbackResult> callBack);

    MXMessageResult insertLocalGroupMessage(String groupId, MXMessage message, String status,MXValueCallBack<MXMessageCallbackResult> callBack);

    void cancelMessage(long messageSeq, MXCallBack callBack);

    void markMessageAsRead(int type, String peerId, MXCallBack callBack);

    void markAllMessageAsRead(MXCallBack callBack);

    void getTotalUnReadMessageCount(MXValueCallBack<Integer> callBack);
}
