package com.dorrevik.impl;

/**
 * Called with no arguments once initialization has completed, or with the reason when it failed.
 */
public interface InitListener {
    void onInitComplete();

    void onFailed(String msg);
}
