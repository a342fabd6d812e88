package com.dorrevik.util.udid;

import android.os.Build;

/**
 * Platform version checks.
 */
public class VersionUtils {

    /** Android 5.0 (API 21) or later. */
    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
