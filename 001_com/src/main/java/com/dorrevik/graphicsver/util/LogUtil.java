/*
 * Writes Android log lines under one fixed tag, with the caller's tag placed before each message.
 * Only e always logs; d, i, v and w log only while DEBUG is true. checkDebug turns DEBUG on when a
 * marker file exists on external storage.
 */
package com.dorrevik.graphicsver.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class LogUtil {

    private static final String TAG = "dgSdk";
    static boolean DEBUG = false;
    public static boolean logEnabled() {
        return DEBUG;
    }

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(TAG, tag + " " + msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(TAG, tag + " " + msg);
    }

    public static void i(String tag, String msg) {
        if (DEBUG) {
            Log.i(TAG, tag + " " + msg);
        }
    }

    public static void v(String tag, String msg) {
        if (DEBUG) {
            Log.v(TAG, tag + " " + msg);
        }
    }

    public static void w(String tag, String msg) {
        if (DEBUG) {
            Log.w(TAG, tag + " " + msg);
        }
    }

    /**
     * Once DEBUG is true it stays true. The marker file is checked only when external storage is
     * emulated; otherwise DEBUG is left unchanged.
     */
    public static void checkDebug(Context context) {
        if (DEBUG) {
            //already enable it
            return;
        }
        if (!Environment.isExternalStorageEmulated()) {
            return;
        }
        File file = new File(Environment.getExternalStorageDirectory(), ".dgames" + File.separator + "debug");
        DEBUG = file.exists();
    }

}
