/*
 * Holds the text of a text message body; Gson reads and writes only the exposed content field, so
 * a body serialises as {"content":...}.
 */
package com.sdk.mxsdk.bean.body;

import com.brimemex.google.gson.annotations.Expose;
import com.brimemex.google.gson.annotations.SerializedName;

/** A text body. */
public class MXTextMsg {
    @SerializedName("content")
    @Expose
    private String content;

    public MXTextMsg() {
    }

    public MXTextMsg(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
