/*
 * Looks for signs of root access and of the Xposed or Substrate hooking frameworks.
 * isRootedOrHooked chains four probes with a short-circuit OR, so it stops at the first positive:
 * the call stack, installed packages, a system class loader lookup, and this process's memory map.
 * Each probe catches its own errors and reports false instead of throwing. The su check is a
 * separate entry point that only looks for a file named su in fixed directories.
 */
package com.dorrevik.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class RootAndHookDetector {

    public static boolean hasSuBinary(Context context) {
        String[] dirs = new String[]{"su/bin/", "su/xbin/", "/system/bin/", "/system/xbin/", "/vendor/bin/", "vendor/xbin/"};

        for (String dir : dirs) {
            File suFile = new File(dir, "su");
            if(suFile.exists()) {
                return true;
            }
        }

        return false;
    }

    public static boolean isRootedOrHooked(Context context) {
        return hasXposedInStack() || hasXposedApps(context) || hasXposedClass() || hasXposedInMaps();
    }

    private static boolean hasXposedInStack() {
        // A fresh Throwable records the frames of the current thread, so any caller frame from one
        // of the named bridge classes is visible here.
        StackTraceElement[] elements = (new Throwable()).getStackTrace();

        for (StackTraceElement element : elements) {
            if(element.getClassName().equals("de.robv.android.xposed.XposedBridge")) {
                return true;
            }

            if(element.getClassName().equals("com.saurik.substrate.MS$2") && element.getMethodName().equals("invoke")) {
                return true;
            }
        }

        return false;
    }

    private static boolean hasXposedInMaps() {
        int pid = Process.myPid();
        String mapsPath = "/proc/" + pid + "/maps";

        boolean found = false;
        try {
            BufferedReader reader = new BufferedReader(new FileReader(mapsPath));

            String line;
            while((line = reader.readLine()) != null) {
                // Each line of /proc/<pid>/maps names a file mapped into this process, so a match
                // means a file with one of these names is loaded. A read failure leaves found as
                // false.
                if(line.contains("app_process64_xposed") || line.contains("app_process32_xposed") || line.contains("com.saurik.substrate")) {
                    found = true;
                    break;
                }
            }

            reader.close();
        } catch (Exception e) {
        }

        return found;
    }

    private static boolean hasXposedApps(Context context) {
        String packageName = "de.robv.android.xposed.installer";
        if(isAppInstalled(context, packageName)) {
            return true;
        } else {
            // Extra package names come from the preference key XPOSED_APPS as a comma list, so
            // "a.b,c.d" gives two lookups. An empty or missing value returns "" from loadString
            // and skips the loop.
            String packages = SdkUtils.loadString("XPOSED_APPS", context);
            if(!TextUtils.isEmpty(packages)) {
                String[] names = packages.split(",");
                if(names.length > 0) {
                    for (String name : names) {
                        if(isAppInstalled(context, name)) {
                            return true;
                        }
                    }
                }
            }

            return false;
        }
    }

    private static boolean isAppInstalled(Context context, String packageName) {
        PackageInfo info = null;

        try {
            // Flag 1 is PackageManager.GET_ACTIVITIES. An unknown package throws, which leaves
            // info null.
            info = context.getPackageManager().getPackageInfo(packageName, 1);
        } catch (Exception e) {
        }

        if(info == null) {
            // 未能取得包信息时，再查询该包是否有可启动的Activity
            Intent intent = new Intent();
            intent.setPackage(packageName);
            // 65536 is PackageManager.MATCH_DEFAULT_ONLY.
            return context.getPackageManager().queryIntentActivities(intent, 65536).size() > 0;
        } else {
            return true;
        }
    }

    private static boolean hasXposedClass() {
        try {
            ClassLoader loader = ClassLoader.getSystemClassLoader();
            String className = "de.robv.android.xposed.XposedHelpers";
            // loadClass throws when the class is absent instead of returning null, so the catch of
            // Throwable is what supplies false.
            return loader.loadClass(className) != null;
        } catch (Throwable e) {
            return false;
        }
    }
}
