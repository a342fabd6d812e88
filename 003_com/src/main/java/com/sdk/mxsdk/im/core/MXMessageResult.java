package com.sdk.mxsdk.im.core;

/** What the IM core answers at once to a send: the message's ids, or an error code. */
public class MXMessageResult {
    public String clientMsgId;
    public String msgSeq;
    public long time;
    public int code;
    public String message;
}
