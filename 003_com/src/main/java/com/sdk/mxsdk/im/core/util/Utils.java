/*
 * Process and logging checks for the IM SDK, read from the Android framework.
 */
package com.sdk.mxsdk.im.core.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import java.util.List;

public final class Utils {
    private Utils() {
    }

    /** Whether this process is the app's main process (its name is the package name). */
    public static boolean isMainProcess(Context context) {
        String name = null;
        // API 28 and later read the process name directly; older releases scan the running
        // processes for this pid.
        if (Build.VERSION.SDK_INT >= 28) {
            name = Application.getProcessName();
        } else {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
            if (list != null) {
                for (ActivityManager.RunningAppProcessInfo info : list) {
                    if (info.pid == Process.myPid()) name = info.processName;
                }
            }
        }
        // When the name cannot be found the answer defaults to true, so an unknown process is
        // treated as the main one; a child process named like "pkg:push" gives false.
        return name == null || name.equals(context.getPackageName());
    }

    /** Developer logging, switched on with `setprop log.tag.MXSdk DEBUG`. */
    public static boolean isDevelopMode() {
        return Log.isLoggable("MXSdk", Log.DEBUG);
    }
}
