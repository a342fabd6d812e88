/*
 * Wraps android.util.Log. Debug lines depend on a volatile flag that starts on, while info and
 * error lines are always written. Each message passes through String.valueOf, so null is logged as
 * the text null.
 */
package com.brimemex.onesdk.onesdkcore.util;

import android.util.Log;

/** OneSDK logging; debug lines only when debug is on. */
public final class LogUtil {
    private static volatile boolean debug = true;

    private LogUtil() {
    }

    public static void setDebug(boolean on) {
        debug = on;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
