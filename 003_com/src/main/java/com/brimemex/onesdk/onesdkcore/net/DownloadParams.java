package com.brimemex.onesdk.onesdkcore.net;

/**
 * The OneSDK server's addresses. The base URL comes from onesdk_config.json ("serverUrl") or the manifest
 * meta-data "onesdk_server_url"; the default below is used when neither names one.
 */
public final class DownloadParams {
    public static final String DEFAULT_SERVER_URL = "https://onesdk.game.example";

    public enum NetMode {
        MAINLAND_ONLINE,
        MAINLAND_TEST,
        OVERSEA_ONLINE
    }

    private static volatile NetMode netMode = NetMode.MAINLAND_ONLINE;
    private static volatile String serverUrl = DEFAULT_SERVER_URL;

    private DownloadParams() {
    }

    public static void setNetMode(NetMode mode) {
        netMode = mode;
    }

    public static NetMode getNetMode() {
        return netMode;
    }

    public static void setServerUrl(String url) {
        if (url != null && url.length() > 0) {
            serverUrl = url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
        }
    }

    public static String getServerUrl() {
        return serverUrl;
    }

    public static String getLoginUrl() {
        return serverUrl + "/onesdk/login";
    }

    public static String getOrderUrl() {
        return serverUrl + "/onesdk/order";
    }

    public static String getMinorTipsUrl() {
        return serverUrl + "/onesdk/minor/orderTips";
    }
}
