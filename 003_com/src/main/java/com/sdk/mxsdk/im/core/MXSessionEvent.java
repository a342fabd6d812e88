package com.sdk.mxsdk.im.core;

/** A session or group event from the IM core. */
public interface MXSessionEvent {
    void OnSessionEvent(String cmd, int seq, int eventId, int code, String json, Object userData);
}
