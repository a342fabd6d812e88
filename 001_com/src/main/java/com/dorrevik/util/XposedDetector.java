/*
 * Runs checks for root access and for hooking frameworks in the current process. isRooted looks
 * for an su entry under a fixed list of bin directories. hasXposed ORs four independent probes:
 * this thread's stack trace, installed packages, whether the framework's helper class loads, and
 * the process memory map. Most probes catch their own exceptions and report false when a check
 * cannot run. The class holds no state and cannot be instantiated.
 */
package com.dorrevik.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 检测Xposed环境和Hook框架工具类
 *
 */
public class XposedDetector {

    /**
     * Package name that hasXposedInstaller probes before any names read from preferences.
     */
    private static final String XPOSED_INSTALLER_PKG = "de.robv.android.xposed.installer";
    private static final String XPOSED_HELPER = "de.robv.android.xposed.XposedHelpers";
    private static final String XPOSED_BRIDGE = "de.robv.android.xposed.XposedBridge";

    /**
     * Private constructor because every member is static.
     */
    private XposedDetector() {
    }

    public static boolean isRooted(Context context) {
        //Root 时一般都会在这些 bin 目录中加入 su 文件
        String rootBinPath[] = new String[] {"su/bin/", "su/xbin/", "/system/bin/", "/system/xbin/", "/vendor/bin/", "vendor/xbin/"};
        final String exeName = "su";

        // Returns on the first directory holding an su entry; exists() is true for files and
        // directories alike.
        for(String path : rootBinPath){
            File su = new File(path, exeName);
            if(su.exists()){
                return true;
            };
        }

        return false;
    }

    public static boolean hasXposed(Context context) {
        // The || stops at the first probe that reports true, so later probes, including the /proc
        // read, run only when earlier ones report false.
        return isStackTraceContains() || hasXposedInstaller(context) || hasXposedHelper() || checkProcMap();
    }

    private static boolean isStackTraceContains() {
        // A new Throwable captures the current thread's call stack without being thrown; each
        // frame's class name, and for the second pattern also its method name, is compared
        // exactly.
        StackTraceElement[] stackTraceElementArray = new Throwable().getStackTrace();
        for (StackTraceElement stackTraceElement : stackTraceElementArray) {
            if (stackTraceElement.getClassName().equals(XPOSED_BRIDGE)) {
                return true;
            }

            if (stackTraceElement.getClassName().equals("com.saurik.substrate.MS$2")
                    && stackTraceElement.getMethodName().equals("invoke")) {
                return true;
            }
        }
        return false;
    }

    private static boolean checkProcMap(){
        boolean result = false;

        int pid = android.os.Process.myPid();
        // /proc/<pid>/maps lists this process's memory mappings one per line, including mapped
        // libraries and executables.
        String mapsFile = "/proc/" + pid + "/maps";
        BufferedReader reader;
        try {
            //打开文件流
            reader = new BufferedReader(new FileReader(mapsFile));
            //读取文件
            String line;

            while ((line = reader.readLine()) != null)
            {
                // Substring match, so any mapping line containing one of these names sets the
                // result and ends the scan.
                if(line.contains("app_process64_xposed")
                        ||line.contains("app_process32_xposed")
                        ||line.contains("com.saurik.substrate"))
                {
                    result = true;
                    break;
                }
            }

            reader.close();
        }
        catch (Exception e)
        {
        }

        // Stays false if the maps file could not be opened or read, since the exception is
        // swallowed.
        return result;
    }

    private static boolean hasXposedInstaller(Context context) {
        if (context != null) {
            if (isAppInstall(context, XPOSED_INSTALLER_PKG)) {
                return true;
            }
            // Extra package names come from a comma-separated preference value; a null or empty
            // value skips this step.
            String apps = Util.getFromSharedPreferences("XPOSED_APPS", context);
            if (!TextUtils.isEmpty(apps)) {
                // For "a,b" the packages a and b are checked in that order, and the first one
                // found installed returns true.
                String[] appArr = apps.split(",");
                if (appArr.length > 0) {
                    for (String app : appArr) {
                        if (isAppInstall(context, app)) return true;
                    }
                }
            }
        }
        return false;
    }

    private static boolean isAppInstall(Context context, String packageName) {
        if (context != null) {
            PackageInfo packageInfo = null;
            try {
                packageInfo = context.getPackageManager()
                        .getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            } catch (Exception e) {
            }
            // When getPackageInfo fails or returns null, falls back to asking for activities
            // declared by the package; an empty result means not installed.
            if (packageInfo == null) {
                Intent mainIntent = new Intent();
                mainIntent.setPackage(packageName);
                List<ResolveInfo> resolveInfoList = context.getPackageManager()
                        .queryIntentActivities(mainIntent, PackageManager.MATCH_DEFAULT_ONLY);
                if (resolveInfoList.size() <= 0) return false;
            }
            return true;
        }
        return true;
    }

    private static boolean hasXposedHelper() {
        try {
            // Uses the system class loader, so only a class visible there counts; any load error,
            // including linkage errors, is caught as a Throwable and treated as absent.
            Class clazz = ClassLoader.getSystemClassLoader().loadClass(XPOSED_HELPER);
            if (clazz != null) return true;
        } catch (Throwable e) {
            return false;
        }
        return false;
    }

    /**
     * Searches the helper's reflection caches for keys that contain com.dorrevik; a failure to load
     * or instantiate the helper returns false.
     */
    private static boolean isHookingDorrevik(Context context) {
        Object object;
        try {
            // This probe loads through this class's own loader rather than the system loader used
            // by hasXposedHelper.
            Class<?> xposedHelperClazz = XposedDetector.class.getClassLoader().loadClass(XPOSED_HELPER);
            // newInstance needs an accessible no-argument constructor; if there is none, the catch
            // below returns false.
            object = xposedHelperClazz.newInstance();
        } catch (Throwable e) {
            return false;
        }

        if (object == null) return false;
        return checkKeywordInField(object, "fieldCache", "com.dorrevik")
                || checkKeywordInField(object, "methodCache", "com.dorrevik")
                || checkKeywordInField(object, "constructorCache", "com.dorrevik");
    }

    /**
     * Reads a declared Map field by reflection and reports whether any key, lowercased, contains
     * the keyword; the keyword itself is not lowercased, so it only matches when passed in lower
     * case.
     */
    private static boolean checkKeywordInField(Object object, String fieldName, String keyword) {
        Set<String> keySet;
        try {
            Field hashMapField = object.getClass().getDeclaredField(fieldName);
            hashMapField.setAccessible(true);
            // A null field value makes keySet() throw a NullPointerException, which the catch
            // below turns into false.
            Map hashMap = (Map) hashMapField.get(object);
            keySet = hashMap.keySet();
        } catch (Throwable e) {
            return false;
        }
        if (keySet.isEmpty()) return false;
        for (String key : keySet) {
            if (key.toLowerCase().contains(keyword)) return true;
        }
        return false;
    }
}
