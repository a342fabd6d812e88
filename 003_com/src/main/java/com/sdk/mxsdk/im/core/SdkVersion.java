/*
 * Holds the fixed SDK version name and builds a labelled string from it for display.
 */
package com.sdk.mxsdk.im.core;

/**
 * 获取并显示sdk版本信息
 */
public class SdkVersion {
    /**
     * 版本名称
     */
    public static final String SDK_VERSION_NAME = "1.0.5";

    /**
     * 显示版本信息
     *
     * @return sdk 版本号
     */
    public static String getShowVersionInfo() {

        // Returns, for example, "MXSdk版本号：1.0.5".
        return "MXSdk版本号：" + SDK_VERSION_NAME;
    }

}
