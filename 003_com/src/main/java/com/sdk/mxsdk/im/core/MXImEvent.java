package com.sdk.mxsdk.im.core;

/**
 * Connection and account events from the IM core: 0-3 connecting / timeout / connected /
 * disconnected, 5/6 login ok/failed, 7/14 logout ok/failed, 10 send receipt, 11 recall.
 */
public interface MXImEvent {
    void onEvent(int event, int cmd, String json, Object userData);
}
