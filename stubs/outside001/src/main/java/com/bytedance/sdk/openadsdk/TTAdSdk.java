/* Stand-in for the Pangle ad SDK (an ad service, not rebuilt): it has no ads to give; every load answers "no fill". */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static TTAdManager manager;

    public static TTAdManager init(Context context, TTAdConfig config) {
        manager = new TTAdManager(config);
        return manager;
    }

    /** The manager made by init, or null before init. */
    public static TTAdManager getAdManager() {
        return manager;
    }
}
