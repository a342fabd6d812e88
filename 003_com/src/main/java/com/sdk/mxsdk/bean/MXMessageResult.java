package com.sdk.mxsdk.bean;


/** What a send answers at once: the message ids (the outcome comes later to the callback). */
public class MXMessageResult {
    private String clientMsgId;
    private String msgSeq;
    private long msgTime;

    public String getClientMsgId() {
        return clientMsgId;
    }

    public void setClientMsgId(String clientMsgId) {
        this.clientMsgId = clientMsgId;
    }

    public String getMsgSeq() {
        return msgSeq;
    }

    public void setMsgSeq(String msgSeq) {
        this.msgSeq = msgSeq;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }
}
