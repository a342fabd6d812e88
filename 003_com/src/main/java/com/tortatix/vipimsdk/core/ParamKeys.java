/*
 * Collects parameter key strings along with two int constants. All are compile-time constants, so
 * other classes inline their values and must be rebuilt when one changes.
 */
package com.tortatix.vipimsdk.core;

public class ParamKeys {
    public static final String APP_ID = "appId";
    public static final String USER_ID = "userId";
    public static final String SDK_TOKEN = "sdkToken";
    public static final String DEVICE_ID = "deviceId";
    public static final String ROLE_ID = "roleId";
    public static final String SERVER_ID = "serverId";
    public static final String BID = "bid";
    public static final String SDK_VERSION = "sdkVersion";
    /**
     * The timestamp key is the single letter t, not the word timestamp.
     */
    public static final String TIMESTAMP = "t";
    public static final String SIGN = "sign";
    public static final String COUNTRY_CODE = "countryCode";
    public static final String DEVICE_TYPE = "deviceType";
    public static final String DEVICE_INFO = "deviceInfo";
    public static final String VER_CODE = "verCode";
    public static final String LAOHU_DEVICE_ID = "laohuDeviceId";
    public static final String ROLE_IM_ID = "roleImId";
    public static final String PLATFORM_ID = "platformId";

    public static final int AUTH_FAILED_CODE = 10005;

    // RSA 私钥（PKCS#8，Base64）
    public static final String PRIVATE_KEY = "YOUR_RSA_PRIVATE_KEY";

    public static final int PROTOCOL_VERSION = 1;
}
