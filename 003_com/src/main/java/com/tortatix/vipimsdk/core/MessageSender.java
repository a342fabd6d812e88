/*
 * A process-wide singleton that sends to the VIP agent through MXSdk. It works only after
 * setChatSession is given a session whose startChat succeeded and while KeFuCore holds a VIP
 * agent. Otherwise each send reports 20001 through the callback and returns an empty result
 * without contacting MXSdk.
 */
package com.tortatix.vipimsdk.core;

import com.sdk.mxsdk.MXSdk;
import com.sdk.mxsdk.MXValueCallBack;
import com.sdk.mxsdk.bean.MXMessage;
import com.sdk.mxsdk.bean.MXMessageCallbackResult;
import com.sdk.mxsdk.bean.MXMessageResult;
import com.sdk.mxsdk.bean.MXOfflinePushInfo;

/** Sends the player's messages (and the SDK's pass-through messages) to the VIP agent. */
public final class MessageSender {
    private static final MessageSender INSTANCE = new MessageSender();
    /**
     * Null until setChatSession is called; while it is null, no message is sent.
     */
    private ChatSession chatSession;

    private MessageSender() {
    }

    public static MessageSender getInstance() {
        return INSTANCE;
    }

    public void setChatSession(ChatSession chatSession) {
        this.chatSession = chatSession;
    }

    public boolean isChatStarted() {
        return chatSession != null && chatSession.isStarted();
    }

    /** Sends to the agent; fails with 20001 while no chat is running. */
    public MXMessageResult sendSingleMessage(MXMessage message, int pushType, MXOfflinePushInfo pushInfo, String ext,
                                             MXValueCallBack<MXMessageCallbackResult> callback) {
        // Both checks are needed because the recipient id comes from the stored VIP agent, not
        // from the session.
        if (!isChatStarted() || KeFuCore.INSTANCE.getVipService() == null) {
            if (callback != null) callback.onError(20001, "start chat is failed");
            return new MXMessageResult();
        }
        // The recipient is always the gsImId of the agent currently stored in KeFuCore.
        return MXSdk.getInstance().sendSingleMessage(KeFuCore.INSTANCE.getVipService().getGsImId(), message, pushType,
                pushInfo, ext, callback);
    }

    /**
     * Same as sendSingleMessage, but the MXMessageResult is discarded; callers learn the outcome
     * only through the callback.
     */
    public void send(MXMessage message, int pushType, MXOfflinePushInfo pushInfo, String ext,
                     MXValueCallBack<MXMessageCallbackResult> callback) {
        sendSingleMessage(message, pushType, pushInfo, ext, callback);
    }
}
