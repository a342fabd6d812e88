/*
 * Stand-in for Tencent's X5 web-view core loader (not rebuilt): there is no X5 core here, so init
 * reports at once that the core is ready and the X5 view did not load; the system WebView is used.
 */
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {
    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean x5Loaded);
    }

    public static void initX5Environment(Context context, PreInitCallback callback) {
        if (callback != null) {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        }
    }
}
