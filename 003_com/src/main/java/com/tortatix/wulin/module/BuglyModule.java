/*
 * Wraps the Bugly CrashReport API. init builds a UserStrategy from the app's version name and
 * package name and starts crash reporting with it, or starts without a strategy when the package
 * info cannot be read. The remaining methods forward a user id, version or exception to
 * CrashReport.
 */
package com.tortatix.wulin.module;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;
import com.tortatix.wulin.module.core.ModuleBase;

public class BuglyModule extends ModuleBase {
    private String TAG = "WULIN_" + BuglyModule.class.getSimpleName();
    private CrashReport.UserStrategy strategy = null;

    public void init(){
        Context ctx = activity.getApplicationContext();
        // This local shadows the field, but initUserStrategy also stores the strategy in the
        // field, which resetVersionCode later updates.
        CrashReport.UserStrategy strategy = initUserStrategy(ctx);
        if(strategy != null) {
            CrashReport.initCrashReport(ctx, "YOUR_BUGLY_APP_ID", false, strategy);
        } else {
            CrashReport.initCrashReport(ctx, "YOUR_BUGLY_APP_ID", false);
        }
    }

    public CrashReport.UserStrategy initUserStrategy(Context ctx) {
        try {
            PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            strategy = new CrashReport.UserStrategy(ctx);
            strategy.setAppChannel("unknow");
            strategy.setAppVersion(packageInfo.versionName);
            strategy.setAppPackageName(ctx.getPackageName());
            strategy.setDeviceID("unkonw");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, e.toString(), e);
            return null;
        }

        return strategy;
    }

    /**
     * Updates the version both in the running CrashReport and in the stored strategy, when one was
     * built.
     */
    public void resetVersionCode(String versionCode) {
        setAppVersion(versionCode);
        if(strategy != null){
            strategy.setAppVersion(versionCode);
        }
    }

    public void setAppVersion(String versionCode){
        CrashReport.setAppVersion(activity, versionCode);
    }

    public void setBuglyUid(String uidName) {
        CrashReport.setUserId(activity, uidName);
    }

    public void testCrash() {
        CrashReport.testJavaCrash();
    }

    /**
     * Forwards category, type, message and Bugly error type to CrashReport, with null as the last
     * argument.
     */
    public static void postException(int category, String errorType, String detailMessage, String buglyErrorType, boolean quitApp){
        CrashReport.postException(category, errorType, detailMessage, buglyErrorType, null);
    }

}
