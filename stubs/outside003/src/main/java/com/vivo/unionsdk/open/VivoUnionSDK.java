// Stand-in for the vivo union SDK (com.vivo.unionsdk.open.VivoUnionSDK): the channel (ad) info a vivo
// install carries in its manifest meta-data "vivo_channel_info"; null when the package has none.
package com.vivo.unionsdk.open;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class VivoUnionSDK {
    private VivoUnionSDK() {
    }

    public static String getChannelInfo(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString("vivo_channel_info");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
