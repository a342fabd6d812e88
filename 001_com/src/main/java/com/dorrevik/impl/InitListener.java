package com.dorrevik.impl;

/**
 * Called with no arguments once initialization has completed.
 */
public interface InitListener {
    void onInitComplete();
}
