package com.dorrevik.device.oaid;

/**
 * oaid 回调接口
 */
public interface OaidCallback {
    /**
     * @param code  错误码
     * @param errorMsg  错误信息
     * @param oaid  OpenAnonymousID，匿名设备标识符
     * @param vaid  OpenVAID，开发者匿名设备标识符
     * @param aaid  OpenAAID，应用匿名设备标识符
     */
    void onOaidResult(int code, String errorMsg, String oaid, String vaid, String aaid);
}
