package com.dorrevik.impl;

/**
 * 回调函数监听器，此方法会在 CallbackStatus.FAIL,CallbackStatus.SUCCESS和CallbackStatus.CANCEL，CallbackStatus.SWITCH_ACCOUNT_AND_RESTART此四种情况下被回调。<br>
 *
 */
public interface CallbackListener<T> {

    /**
     * 回调方法
     *
     * @param code 回调状态码
     * @param data 回调数据
     */
    public void callback(int code, T data);
}
