/*
 * Null-passing wrappers over android.util.Base64; the caller picks the flags, and decode throws
 * IllegalArgumentException on malformed input rather than returning null.
 */
package com.sdk.mxsdk.im.core.util;

import android.util.Base64;

/** Base64 with android.util.Base64 flags (2 = NO_WRAP). Null stays null. */
public final class Base64Utils {
    private Base64Utils() {
    }

    public static String encode(byte[] data, int flags) {
        return data == null ? null : Base64.encodeToString(data, flags);
    }

    public static byte[] decode(String data, int flags) {
        return data == null ? null : Base64.decode(data, flags);
    }
}
