/*
 * Collects the SDK's callback interfaces as nested members: connection progress, new single and
 * group messages, message cancellations by sequence number, and session and group events carried
 * as an int type plus a String payload. Nested interfaces are implicitly public and static.
 */
package com.sdk.mxsdk;

import com.sdk.mxsdk.bean.MXMessage;

/**
 * mxsdk all listeners
 * used to notify and callback
 */
public interface MXListener extends IProguard{

    interface MXConnectListener {
        void onConnecting();

        void onConnectSuccess();

        void onConnectFailed(int code, String desr);
    }

    interface MXMessageCancelListener {
        void onRecvMessageCancel(long messageSeq);
    }

    interface MXSingleMessageListener {
        void onRecvNewSingleMessage(MXMessage message);
    }

    interface MXGroupMessageListener {
        void onRecvNewGroupMessage(MXMessage message);
    }

    interface MXSessionEventListener{
        void onSessionEvent(int type, String data);
    }

    interface MXGroupEventListener{
        void onGroupEvent(int type, String data);
    }
}
