/*
 * Single-method listener. getInstance calls onInitComplete directly when an instance exists.
 */
package com.dorrevik.sdk;

public interface InitCallback {
    /**
     * 初始化回调
     */
    public void onInitComplete();
}
