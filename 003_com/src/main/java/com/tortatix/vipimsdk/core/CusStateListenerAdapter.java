/*
 * Forwards the agent's state but drops repeats: last starts null, so the first report always
 * passes, and then only flips pass. For example, true, true, false forwards true, then false.
 */
package com.tortatix.vipimsdk.core;

import com.tortatix.vipimsdk.WMKefuCusStateChangeListener;

/** Passes agent online/offline changes to the game's listener, once per change. */
public class CusStateListenerAdapter {
    private final WMKefuCusStateChangeListener listener;
    private Boolean last;

    public CusStateListenerAdapter(WMKefuCusStateChangeListener listener) {
        this.listener = listener;
    }

    public void onStateChanged(boolean online) {
        // With a null listener, nothing is recorded or forwarded.
        if (listener != null && (last == null || last != online)) {
            last = online;
            listener.onStateChanged(online);
        }
    }
}
