/* Stand-in for the veltevio host SDK that calls the DangLe channel bridge (the host is not part of this program). */
package com.veltevio.sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/** The app's manifest meta-data, read through the context the host was started with. */
public class ManifestUtils {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Bundle getManifestMetaData() {
        if (sContext == null) {
            return null;
        }
        try {
            ApplicationInfo info = sContext.getPackageManager().getApplicationInfo(sContext.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
