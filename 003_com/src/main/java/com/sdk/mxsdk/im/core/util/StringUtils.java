/*
 * Null-safe emptiness check; whitespace-only strings count as non-empty.
 */
package com.sdk.mxsdk.im.core.util;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
