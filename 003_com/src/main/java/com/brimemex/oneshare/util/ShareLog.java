/*
 * Writes info logs. Until init runs, every line uses the tag OneShare instead of the caller's tag.
 */
package com.brimemex.oneshare.util;

import android.util.Log;

public final class ShareLog {
    private static volatile boolean ready;

    private ShareLog() {
    }

    public static void init() {
        ready = true;
    }

    public static void print(String tag, String msg) {
        Log.i(ready ? tag : "OneShare", String.valueOf(msg));
    }
}
