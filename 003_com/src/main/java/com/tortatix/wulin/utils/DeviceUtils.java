/*
 * Static helpers that report the platform API level, this app's version name, and the free and
 * total bytes of the data partition and of external storage. Each byte count is a StatFs block
 * count times the block size.
 */
package com.tortatix.wulin.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/** Device facts the game asks for: storage sizes, API level, app version. */
public final class DeviceUtils {
    private DeviceUtils() {
    }

    public static int getBuildLevel() {
        return Build.VERSION.SDK_INT;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Gives an empty string, not null, when the package cannot be found.
            return "";
        }
    }

    public static long getAvailableInternalMemorySize() {
        return available(Environment.getDataDirectory());
    }

    public static long getTotalInternalMemorySize() {
        return total(Environment.getDataDirectory());
    }

    /** External storage when mounted, else -1. */
    public static long getAvailableExternalMemorySize() {
        // The mount state is checked first, so StatFs is only built for mounted storage.
        return externalMounted() ? available(Environment.getExternalStorageDirectory()) : -1;
    }

    public static long getTotalExternalMemorySize() {
        return externalMounted() ? total(Environment.getExternalStorageDirectory()) : -1;
    }

    private static boolean externalMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private static long available(File dir) {
        StatFs stat = new StatFs(dir.getPath());
        // The block counts are long, which keeps the product from overflowing int: 10,000,000
        // blocks of 4096 bytes is 40,960,000,000.
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    private static long total(File dir) {
        StatFs stat = new StatFs(dir.getPath());
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }
}
