/*
 * Both log methods write only while DEBUG is true, under the fixed tag with the caller's tag put
 * in front of the message. checkDebug turns DEBUG on when the marker file exists.
 */
package com.dorrevik.antiaddiction.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;

/**
 * Debug logs under one tag, on only when ".dgames/debug" exists on external storage.
 */
public class LogUtil {
    private static final String TAG = "daaSdk";
    /**
     * Starts false; once checkDebug sets it to true, later calls return early and it stays true.
     */
    private static boolean DEBUG = false;

    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.d(TAG, tag + " " + msg);
        }
    }

    public static void i(String tag, String msg) {
        if (DEBUG) {
            Log.i(TAG, tag + " " + msg);
        }
    }

    public static void checkDebug(Context context) {
        if (DEBUG) {
            return;
        }
        try {
            File file = new File(Environment.getExternalStorageDirectory(), ".dgames" + File.separator + "debug");
            DEBUG = file.exists();
        } catch (Exception e) {
            // Any exception, such as one thrown while reading external storage, leaves logging
            // off.
            DEBUG = false;
        }
    }
}
