package com.tortatix.vipimsdk;

/** The picked item, or null when the player picked nothing. */
public interface WMKefuSelectCallback<T> {
    void onFinish(T result);
}
