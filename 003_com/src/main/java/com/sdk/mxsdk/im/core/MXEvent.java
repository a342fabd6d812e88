package com.sdk.mxsdk.im.core;

/**
 * Pwim event definition
 */
public class MXEvent {
    /**
     * 网络连接中
     */
    public static final int PWIMEVENT_NETWORK_CONNECTING = 0;
    /**
     * 网络超时
     */
    public static final int PWIMEVENT_NETWORK_TIMEOUT = 1;

    /**
     * 网络连接建立成功
     */
    public static final int PWIMEVENT_NETWORK_SUCCESS = 2;
    /**
     * 网络连接断开
     */
    public static final int PWIMEVENT_NETWORK_DISCONNECT = 3;
    /**
     * IM服务器连接 登录中
     */
    public static final int PWIMEVENT_IMSERVER_USER_LOGINING = 4;
    /**
     * IM服务器连接 登录成功
     */
    public static final int PWIMEVENT_IMSERVER_USER_LOGINSUCCESSED = 5;
    /**
     * IM服务连接 登录失败
     */
    public static final int PWIMEVENT_IMSERVER_USER_LOGINFAILD = 6;
    /**
     * Token 退出登录事件
     */
    public static final int PWIMEVENT_IMSERVER_USER_LOGOUT = 7;
    /**
     * Im服务退出登录失败事件
     */
    public static final int PWIMEVENT_IMSERVER_USER_LOGOUT_FAILED = 14;
    /**
     * 离线消息
     */
    public static final int PWIMEVENT_MESSAGE_UNREAD = 8;

    /**
     * 消息发送回执
     */
    public static final int PWIMEVENT_MESSAGE_SEND_RECEIPT = 10;
    /**
     * 消息撤回
     */
    public static final int PWIMEVENT_MESSAGE_UNSEND = 11;
    /**
     * token 过期
     */
    public static final int PWIMEVENT_TOKEN_NEEDREFRESH=9;
}
