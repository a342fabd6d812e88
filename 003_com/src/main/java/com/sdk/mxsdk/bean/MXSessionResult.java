/*
 * A Gson-mapped id and type of the session a request created or changed. A missing key leaves
 * sessionId null and type 0, so a real type 0 can't be told apart from an absent one.
 */
package com.sdk.mxsdk.bean;

import com.brimemex.google.gson.annotations.Expose;
import com.brimemex.google.gson.annotations.SerializedName;

/** The session a session request created or changed. */
public class MXSessionResult {
    @SerializedName("sessionId")
    @Expose
    private String sessionId;
    @SerializedName("type")
    @Expose
    private int type;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
