package com.sdk.mxsdk.im.core;

/** A one-to-one message from the IM core; body is the message body JSON (MessageUtils). */
public interface MXMessageEvent {
    void onMessageEvent(long id, String clientMsgId, String msgSeq, long msgTime, boolean isFromMe, String from,
                        String to, int msgType, String msgBody, boolean isCancel, int pushType, String ext,
                        int sendStatus, Object userData);
}
