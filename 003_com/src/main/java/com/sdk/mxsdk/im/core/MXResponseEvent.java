package com.sdk.mxsdk.im.core;

/** The IM core's answer to a request: StandardBaseResult JSON. */
public interface MXResponseEvent {
    void onResponse(int requestId, int code, String json, Object userData);
}
