package com.tortatix.vipimsdk;

/** The customer-service agent went online (true) or offline (false). */
public interface WMKefuCusStateChangeListener {
    void onStateChanged(boolean online);
}
