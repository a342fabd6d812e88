package com.sdk.mxsdk.bean;


/** The outcome of a sent message: its client id and the server message id. */
public class MXMessageCallbackResult {
    private String clientMsgId;
    private long msgId;

    public String getClientMsgId() {
        return clientMsgId;
    }

    public void setClientMsgId(String clientMsgId) {
        this.clientMsgId = clientMsgId;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }
}
