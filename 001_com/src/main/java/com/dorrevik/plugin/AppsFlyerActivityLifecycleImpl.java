/*
 * Reports one AppsFlyer session from the first resumed activity, then stores a shared-preference
 * flag so that later resumes return early.
 */
package com.dorrevik.plugin;

import android.app.Activity;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.dorrevik.util.Util;

public class AppsFlyerActivityLifecycleImpl extends AbstractActivityLifecycleImpl {
    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);

        if (Util.getFromSharedPreferences("AF_reportTrackSession", activity, 0) == 1) {
            return;
        }

        AppsFlyerLib.getInstance().setCollectIMEI(true);
        AppsFlyerLib.getInstance().setCollectAndroidID(true);
        AppsFlyerLib.getInstance().reportTrackSession(activity);
        Log.d("AppsFlyerImpl", "reportTrackSession");

        // Written after the report, so if reportTrackSession throws, the next resume tries again.
        Util.sharedPreferencesSave("AF_reportTrackSession", 1, activity);
    }
}
