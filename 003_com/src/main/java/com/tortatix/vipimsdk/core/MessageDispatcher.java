package com.tortatix.vipimsdk.core;

import com.sdk.mxsdk.MXListener;
import com.sdk.mxsdk.bean.MXMessage;
import com.tortatix.vipimsdk.SingleMessageListener;
import com.tortatix.vipimsdk.core.beat.BeatMessages;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Receives the agent's messages. The SDK's own listeners (heartbeat) see every message; the game's
 * listener sees all but the SDK's pass-through messages. Also holds whether the agent is online.
 */
public class MessageDispatcher implements MXListener.MXSingleMessageListener {
    private final List<SingleMessageListener> internal = new CopyOnWriteArrayList<>();
    private SingleMessageListener gameListener;
    private CusStateListenerAdapter cusStateListener;
    private volatile boolean online;

    @Override
    public void onRecvNewSingleMessage(MXMessage message) {
        dispatchMessage(message);
    }

    public void dispatchMessage(MXMessage message) {
        for (SingleMessageListener l : internal) {
            l.onRecNewSingleMessage(message);
        }
        if (BeatMessages.isKefuStatusOnlineLogin(message)) {
            onHeartBeatResult(true);
        }
        if (!BeatMessages.isKefuMessage(message) && gameListener != null) {
            gameListener.onRecNewSingleMessage(message);
        }
    }

    public void addSingleMessageListener(SingleMessageListener listener) {
        if (listener != null) internal.add(listener);
    }

    public void removeSingleMessageListener(SingleMessageListener listener) {
        internal.remove(listener);
    }

    public void setSingleMessageListener(SingleMessageListener listener) {
        this.gameListener = listener;
    }

    public void setCusStateChangeListener(CusStateListenerAdapter listener) {
        this.cusStateListener = listener;
    }

    /** The heartbeat's verdict on the agent: answered (online) or not. */
    public void onHeartBeatResult(boolean online) {
        this.online = online;
        if (cusStateListener != null) cusStateListener.onStateChanged(online);
    }

    public boolean isOnline() {
        return online;
    }
}
