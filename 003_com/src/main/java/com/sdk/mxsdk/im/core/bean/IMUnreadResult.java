/*
 * Gson target for an unread count: the JSON key unreadCount maps to an int, so a missing key
 * leaves it at 0.
 */
package com.sdk.mxsdk.im.core.bean;

import com.brimemex.google.gson.annotations.Expose;
import com.brimemex.google.gson.annotations.SerializedName;

/** The number of unread messages. */
public class IMUnreadResult {
    @SerializedName("unreadCount")
    @Expose
    private int unreadCount;

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }
}
