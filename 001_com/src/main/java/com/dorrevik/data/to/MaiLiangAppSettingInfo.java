/*
 * Holds app settings that Gson reads from JSON, with each field bound to the key in its
 * SerializedName. There are four int switches, which the field comments define as 0 off and 1 on,
 * plus a package name and a WeChat app id. The accessors only read and write the fields, so any
 * other integer is stored as given.
 */
package com.dorrevik.data.to;

import com.google.gson.annotations.SerializedName;

/**
 * 卖量配置信息
 */

public class MaiLiangAppSettingInfo {


    /**
     * 静默登录开关 0关闭1打开
     */
    @SerializedName("silentLogin")
    private int silentLogin;

    /**
     * 防沉迷提示弹窗 0关闭1打开
     */
    @SerializedName("secretPop")
    private int secretPop;

    /**
     * 未登录允许支付 0关闭1打开
     */
    @SerializedName("visitorPay")
    private int visitorPay;

    /**
     *是否支持快速注册 0关闭1打开
     */
    @SerializedName("fastRegisteType")
    private int fastRegisteType;

    /**
     * 包名
     */
    @SerializedName("packageName")
    private String packageName;

    /**
     * 微信appId
     */
    @SerializedName("wxAppId")
    private String wxAppId;

    /**
     * A key absent from the JSON leaves these int fields at 0, which reads as switched off, and
     * the String fields stay null.
     */
    public int getSilentLogin() {
        return silentLogin;
    }

    public void setSilentLogin(int silentLogin) {
        this.silentLogin = silentLogin;
    }

    public int getSecretPop() {
        return secretPop;
    }

    public void setSecretPop(int secretPop) {
        this.secretPop = secretPop;
    }

    public int getVisitorPay() {
        return visitorPay;
    }

    public void setVisitorPay(int visitorPay) {
        this.visitorPay = visitorPay;
    }

    public int getFastRegisteType() {
        return fastRegisteType;
    }

    public void setFastRegisteType(int fastRegisteType) {
        this.fastRegisteType = fastRegisteType;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getWxAppId() {
        return wxAppId;
    }

    public void setWxAppId(String wxAppId) {
        this.wxAppId = wxAppId;
    }
}
