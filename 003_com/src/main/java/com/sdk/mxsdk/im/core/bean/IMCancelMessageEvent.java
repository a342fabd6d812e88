/*
 * A mutable bean that describes a message recall, with a client message id, a server msgId and a
 * status flag. Until their setters run, the fields keep their defaults of null, 0 and false, and
 * toString prints them for logging.
 */
package com.sdk.mxsdk.im.core.bean;

public class IMCancelMessageEvent {
    private String clientMsgId;
    private long msgId;
    private boolean status;

    public String getClientMsgId() {
        return clientMsgId;
    }

    public long getMsgId() {
        return msgId;
    }

    public boolean isStatus() {
        return status;
    }

    public void setClientMsgId(String clientMsgId) {
        this.clientMsgId = clientMsgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "IMCancelMessageEvent{" +
                "clientMsgId='" + clientMsgId + '\'' +
                ", msgId=" + msgId +
                ", status=" + status +
                '}';
    }
}
