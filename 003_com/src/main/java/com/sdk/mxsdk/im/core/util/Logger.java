/*
 * Static log facade for the IM SDK: d and i print only after setDebug(true), e always prints, and
 * a null message prints as "null".
 */
package com.sdk.mxsdk.im.core.util;

import android.util.Log;

/** The IM SDK's log; debug and info lines only in debug mode. */
public final class Logger {
    private static final String TAG = "MXSdk";
    /**
     * volatile so a setDebug call on one thread is seen by logging calls on others.
     */
    private static volatile boolean debug;

    private Logger() {
    }

    public static void setDebug(boolean on) {
        debug = on;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (debug) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (debug) Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
