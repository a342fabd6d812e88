/*
 * Reads device state from system services: whether one of this app's processes is in the
 * foreground, whether the screen is interactive, and whether the keyguard is locked. It also reads
 * string values from the manifest meta-data; each check reports false when its service is
 * unavailable.
 */
package com.dorrevik.antiaddiction.util;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.PowerManager;

import java.util.List;

/**
 * Device-state checks for counting online time, and the manifest setting lookup.
 */
public class Util {

    /** True while one of this app's processes is the foreground process. */
    public static boolean isAppForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // getRunningAppProcesses can return null, which is treated as background, like a missing
        // service.
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Matches the main process by exact name, or a secondary one named "package:suffix"; a
            // package "com.ab" never matches "com.a" because the colon is required.
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && (packageName.equals(process.processName) || process.processName.startsWith(packageName + ":"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The screen counts as on while the keyguard shows, so pair this with isScreenKeyguardLocked
     * to tell a locked screen apart.
     */
    public static boolean isScreenOn(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isInteractive();
    }

    public static boolean isScreenKeyguardLocked(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        return km != null && km.isKeyguardLocked();
    }

    /** A string meta-data value of the app's manifest, or defValue when it is not set. */
    public static String getMetaData(Context context, String name, String defValue) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Only a null value falls back; an empty string set in the manifest is returned as is.
            if (info.metaData != null && info.metaData.getString(name) != null) {
                return info.metaData.getString(name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defValue;
    }
}
