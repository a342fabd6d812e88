/*
 * Maps a share platform id to the package of the app that serves it, then asks PackageManager
 * whether that package is present.
 */
package com.brimemex.oneshare.util;

import android.content.Context;
import android.content.pm.PackageManager;

/** Whether the app behind a share platform is installed. */
public final class AppInstallChecker {
    private AppInstallChecker() {
    }

    /**
     * Ids 0 and 1 give the same package, as do 3 and 4; any other id gives null.
     */
    public static String packageOf(int platformId) {
        switch (platformId) {
            case 0:
            case 1:
                return "com.tencent.mm";
            case 2:
                return "com.sina.weibo";
            case 3:
            case 4:
                return "com.tencent.mobileqq";
            default:
                return null;
        }
    }

    /**
     * An unknown id counts as not installed. NameNotFoundException from getPackageInfo means the
     * package is absent.
     */
    public static boolean isInstalled(int platformId, Context context) {
        String pkg = packageOf(platformId);
        if (pkg == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
