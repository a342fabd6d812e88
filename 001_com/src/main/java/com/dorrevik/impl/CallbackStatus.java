package com.dorrevik.impl;

/**
 * 回调状态枚举类
 * @see com.dorrevik.impl.CallbackListener
 */
public interface CallbackStatus {

    /**
     * 操作失败
     */
    public static final int FAIL = 2001;
    /**
     * 操作成功
     */
    public static final int SUCCESS = 2000;

    /**
     * 操作取消
     */
    public static final int CANCEL = 2002;

    /**
     * 用户切换帐号,并且立即重启
     */
    public static final int SWITCH_ACCOUNT_AND_RESTART = 2003;

}
