package com.tortatix.vipimsdk;

import com.sdk.mxsdk.bean.MXMessage;

/** A new one-to-one message from the agent. */
public interface SingleMessageListener {
    void onRecNewSingleMessage(MXMessage message);
}
