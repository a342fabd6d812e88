/*
 * Callback interface for group messages: each message arrives as flat arguments carrying its ids,
 * sender, group id, the two mention flags, type number and body JSON.
 */
package com.sdk.mxsdk.im.core;

/** A group message from the IM core. */
public interface MXGroupMessageEvent {
    void onMessageEvent(long id, String clientMsgId, String msgSeq, long msgTime, boolean isFromMe, String from,
                        String gid, boolean atAll, boolean atMe, int msgType, String msgBody, boolean isCancel,
                        int pushType, String ext, int sendStatus, Object userData);
}
