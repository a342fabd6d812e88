package com.brimemex.oneshare.core;

import org.json.JSONObject;

/** The loaded share config, shared by the share screens. */
public final class ShareCore {
    private static volatile JSONObject config;

    private ShareCore() {
    }

    public static void setConfig(JSONObject shareConfig) {
        config = shareConfig;
    }

    public static JSONObject getConfig() {
        return config;
    }

    /** A platform's key, e.g. platformKey("wechat", "appId"); null when the config has none. */
    public static String platformKey(String platform, String key) {
        JSONObject c = config;
        JSONObject p = c == null ? null : c.optJSONObject(platform);
        String v = p == null ? null : p.optString(key, null);
        return v == null || v.isEmpty() ? null : v;
    }
}
