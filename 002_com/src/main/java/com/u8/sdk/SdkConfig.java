/*
 * Holds the SDK's global settings as mutable statics: the channel name, the three mode codes that
 * YDAccount compares with the server's sdkFlag, and the endpoints read from the ydConfig file.
 * initConfig fills the endpoints at application start. Each ACTIONG_ value is a base URL with a
 * path appended, so all of them keep their initial values until initConfig runs.
 */
package com.u8.sdk;

import android.content.Context;

import com.u8.control.MutilChannelPackageUtils;

public class SdkConfig {
    //读取渠道包
    public static String CHANNEL = "DCN";
    //sdk类型  SDK_CHANNEL 以渠道包SDK为主     SDK_BRAVITOR   以游点sdk为主   SDK_CHANNEL_BRAVITOR  以渠道包游点都集成   默认值为SDK_CHANNEL
    public static int SDK_CHANNEL = 0;
    public static int SDK_BRAVITOR = 1;
    public static int SDK_CHANNEL_BRAVITOR = 2;

    //游点SDK支付接口地址
    public static String URL_PAY = "";
    //游点SDK登录接口地址
    public static String URL_LOGIN = "";
    //游点SDK调用接口地址
    public static String ACTIONG_DEVICE_ACTIVE = "";
    //游点SDK调用接口地址
    public static String ACTIONG_GETORDER = "";
    //游点SDK调用接口地址
    public static String ACTIONG_REPORTLOGIN = "";
    //游点SDK调用接口地址
    public static String ACTIONG_CREATE_ROLE = "";
    //游点SDK调用接口地址
    public static String ACTIONG_VERIFY = "";
    //游点SDK调用接口地址
    public static String ACTIONG_GETSIGN = "";
    //游点SDK调用接口地址
    public static String ACTIONG_SDK_SWITCH = "";
    //游点SDK支付appId
    public static String APP_ID = "";
    //游点SDK配置文件
    public static String FILE_NAME = "ydConfig";

    /**
     * Reads the two base URLs first because every action address below is built from one of them.
     */
    public static void initConfig(Context context) {
        URL_PAY = MutilChannelPackageUtils.getConfigInfo(context, FILE_NAME, "URL_PAY");
        URL_LOGIN = MutilChannelPackageUtils.getConfigInfo(context, FILE_NAME, "URL_LOGIN");

        // The device-active, create-role, report-login, verify and switch actions use the login
        // base. Get-order and get-sign use the pay base. For example, login base B and configured
        // value S give the address B followed by S.
        ACTIONG_DEVICE_ACTIVE = URL_LOGIN + MutilChannelPackageUtils.getConfigInfo(context, FILE_NAME, "ACTIONG_DEVICE_ACTIVE");
        ACTIONG_GETORDER = URL_PAY + MutilChannelPackageUtils.getConfigInfo(context, FILE_NAME, "ACTIONG_GETORDER");
        ACTIONG_CREATE_ROLE = URL_LOGIN + MutilChannelPackageUtils.getConfigInfo(context, FILE_NAME, "ACTIONG_CREATE_ROLE");
        ACTIONG_REPORTLOGIN = URL_LOGIN + MutilChannelPackageUtils.getConfigInfo(context, FILE_NAME, "ACTIONG_REPORTLOGIN");
        ACTIONG_VERIFY = URL_LOGIN + MutilChannelPackageUtils.getConfigInfo(context, FILE_NAME, "ACTIONG_VERIFY");
        ACTIONG_SDK_SWITCH = URL_LOGIN + MutilChannelPackageUtils.getConfigInfo(context, FILE_NAME, "ACTIONG_SDK_SWITCH");

        ACTIONG_GETSIGN = URL_PAY + MutilChannelPackageUtils.getConfigInfo(context, FILE_NAME, "ACTIONG_GETSIGN");
        // Read as-is, with no base URL prefix.
        APP_ID = MutilChannelPackageUtils.getConfigInfo(context, FILE_NAME, "APP_ID");
    }

}
