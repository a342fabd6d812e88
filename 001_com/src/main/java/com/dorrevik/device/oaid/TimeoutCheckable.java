package com.dorrevik.device.oaid;

/**
 * 超时检查支持者
 */
interface TimeoutCheckable {

    /**
     * 是否已完成
     *
     * @return true, 已完成
     */
    boolean isDone();

    /**
     * 超时回调
     */
    void onTimeout();

}
