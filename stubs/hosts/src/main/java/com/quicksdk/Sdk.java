/* Stand-in for the QuickSDK host (the aggregation SDK that loads a channel adapter; not served anywhere). */
package com.quicksdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.quicksdk.apiadapter.IActivityAdapter;
import com.quicksdk.apiadapter.IUserAdapter;

/**
 * The host's entry: init loads the channel named by the manifest meta-data "quicksdk_channel"
 * (adapters com.quicksdk.apiadapter.<channel>.ActivityAdapter and UserAdapter, each with a static
 * getInstance()), hands the activity's lifecycle to the activity adapter and reports to the
 * InitNotifier. A missing product code or key, or a missing channel, fails init.
 */
public class Sdk {
    private static final Sdk INSTANCE = new Sdk();
    private IActivityAdapter activityAdapter;
    private IUserAdapter userAdapter;

    public static Sdk getInstance() {
        return INSTANCE;
    }

    IUserAdapter getUserAdapter() {
        return userAdapter;
    }

    private static Object adapter(String channel, String name) throws Exception {
        return Class.forName("com.quicksdk.apiadapter." + channel + "." + name).getMethod("getInstance").invoke(null);
    }

    public void init(Activity activity, String productCode, String productKey) {
        String error = null;
        if (TextUtils.isEmpty(productCode) || TextUtils.isEmpty(productKey)) {
            error = "no product code or key";
        } else {
            try {
                ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                Bundle meta = info.metaData;
                String channel = meta == null ? null : meta.getString("quicksdk_channel");
                activityAdapter = (IActivityAdapter) adapter(channel, "ActivityAdapter");
                userAdapter = (IUserAdapter) adapter(channel, "UserAdapter");
                activityAdapter.onCreate(activity);
            } catch (Exception e) {
                error = "channel not loaded: " + e;
            }
        }
        if (QuickSDK.getInstance().getInitNotifier() != null) {
            if (error == null) {
                QuickSDK.getInstance().getInitNotifier().onSuccess();
            } else {
                QuickSDK.getInstance().getInitNotifier().onFailed(error, "");
            }
        }
    }

    public void onStart(Activity activity) {
        if (activityAdapter != null) activityAdapter.onStart(activity);
    }

    public void onRestart(Activity activity) {
        if (activityAdapter != null) activityAdapter.onRestart(activity);
    }

    public void onResume(Activity activity) {
        if (activityAdapter != null) activityAdapter.onResume(activity);
    }

    public void onPause(Activity activity) {
        if (activityAdapter != null) activityAdapter.onPause(activity);
    }

    public void onStop(Activity activity) {
        if (activityAdapter != null) activityAdapter.onStop(activity);
    }

    public void onDestroy(Activity activity) {
        if (activityAdapter != null) activityAdapter.onDestroy(activity);
    }

    public void onNewIntent(Intent intent) {
        if (activityAdapter != null) activityAdapter.onNewIntent(intent);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (activityAdapter != null) activityAdapter.onActivityResult(activity, requestCode, resultCode, data);
    }
}
