package com.dorrevik.sdk;

/**
 * Result code 2000 means success and 2001 failure. On failure the SDK passes a message, or an info
 * object that carries one, as params.
 */
public interface Callback<T> {
    
    /**
     * 
     * @param resultCode 回调结果代码
     * <p>
     *      2000 成功<br>
     *      2001 失败<br>
     * </p>
     * @param params 回调结果
     */
    public void callback(int resultCode, T params);
    
}
