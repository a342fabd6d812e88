/*
 * A singleton holding three user-facing messages, which setLocaleMode rewrites in place. The
 * constructor starts it in MAINLAND, so the texts are set before any caller reads them.
 */
package com.brimemex.onesdk.onesdkcore.locale;

/** The OneSDK's user-facing texts in the locale the channel chose. */
public final class OneSDKLocalConfig {
    public enum LocaleMode {
        MAINLAND,
        OVERSEA
    }

    private static final OneSDKLocalConfig INSTANCE = new OneSDKLocalConfig();

    /**
     * These public fields are read directly, as onesdkPay does for the logged-out message. Readers
     * always see the texts from the most recent setLocaleMode call.
     */
    public String CORE_NET_REQUEST;
    public String CORE_LOGOUT_PAY;
    public String CORE_NET_ENV;

    private OneSDKLocalConfig() {
        setLocaleMode(LocaleMode.MAINLAND);
    }

    public static OneSDKLocalConfig getInstance() {
        return INSTANCE;
    }

    public void setLocaleMode(LocaleMode mode) {
        // Only OVERSEA selects the English texts. MAINLAND and null both get the Chinese ones.
        if (mode == LocaleMode.OVERSEA) {
            CORE_NET_REQUEST = "Requesting, please wait...";
            CORE_LOGOUT_PAY = "You are logged out, please log in and pay again";
            CORE_NET_ENV = "The network is unavailable, please check it";
        } else {
            CORE_NET_REQUEST = "正在请求，请稍候...";
            CORE_LOGOUT_PAY = "账号已登出，请重新登录后再支付";
            CORE_NET_ENV = "网络不可用，请检查网络设置";
        }
    }
}
