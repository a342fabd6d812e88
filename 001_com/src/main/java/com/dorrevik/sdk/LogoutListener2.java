package com.dorrevik.sdk;

/**
 * 退出登录回调.绑定到该对象中的方法会在收到退出登录消息后立即触发
 */
public interface LogoutListener2 {
    
    /**
     * 退出登录成功回调方法
     */
    public void onLogoutSuccess();
}
