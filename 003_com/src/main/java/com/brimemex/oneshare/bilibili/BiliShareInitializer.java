package com.brimemex.oneshare.bilibili;

import com.brimemex.oneshare.util.ShareLog;

/** Keeps the Bilibili share keys; shares to Bilibili go through the system share sheet. */
public final class BiliShareInitializer {
    private static String appId;
    private static String appKey;

    private BiliShareInitializer() {
    }

    public static void init(String id, String key) {
        appId = id;
        appKey = key;
        ShareLog.print("BiliShare", "init " + id);
    }

    public static boolean isInitialized() {
        return appId != null && appKey != null;
    }
}
