package com.tortatix.push.util;

import android.util.Log;

/** The push SDK's log; debug and info lines only when the app turned logs on. */
public final class Logger2 {
    private static final String TAG = "PushSDK";
    private static volatile boolean show;

    private Logger2() {
    }

    public static void setShowLog(boolean on) {
        show = on;
    }

    public static void debug(String msg) {
        if (show) Log.d(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        if (show) Log.i(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
