/*
 * Holds the outcome of sending a message: the client message id, the server msgId, a result code
 * and a message. Gson fills the fields from the JSON keys named in @SerializedName, and @Expose
 * keeps each field when Gson is set to serialize only exposed fields.
 */
package com.sdk.mxsdk.im.core;

import com.brimemex.google.gson.annotations.Expose;
import com.brimemex.google.gson.annotations.SerializedName;

public class IMMessageResult {

    @SerializedName("clientMsgId")
    @Expose
    private String clientMsgId;
    @SerializedName("msgId")
    @Expose
    private long msgId;
    @SerializedName("code")
    @Expose
    private int code;
    @SerializedName("message")
    @Expose
    private String message;

    public String getClientMsgId() {
        return clientMsgId;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setClientMsgId(String clientMsgId) {
        this.clientMsgId = clientMsgId;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    @Override
    public String toString() {
        // The int code is printed in single quotes, so code 0 appears as code='0'.
        return "IMMessageResult{" +
                "clientMsgId='" + clientMsgId + '\'' +
                ", msgId=" + msgId +
                ", code='" + code + '\'' +
                ", message='" + message + '\'' +
                '}';
    }
}
