package com.brimemex.framework.base.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.brimemex.framework.base.ad.BaseframeworkAccessType;
import com.brimemex.framework.base.ad.oaid.MiitSDKWrapper;
import com.brimemex.framework.base.ad.oaid.OnGetOaidListener;

import java.util.UUID;

/**
 * The device id the SDKs share: the OAID where the device has one (mainland builds), else an id
 * made once for this installation. Kept in SharedPreferences.
 */
public final class DeviceUtils {
    private static final String PREFS = "brimemex_framework_device";

    private DeviceUtils() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setSdkType(Context context, String sdkType) {
        prefs(context).edit().putString("sdk_type", sdkType).apply();
    }

    /** The settled device id: the OAID once known, else the installation id. */
    public static String getDeviceUUID(Context context) {
        String oaid = prefs(context).getString("oaid", null);
        return TextUtils.isEmpty(oaid) ? getDeviceUUID_v2(context) : oaid;
    }

    public static void getDeviceUUID(final Context context, BaseframeworkAccessType type, final MiitSDKListener listener) {
        if (type != BaseframeworkAccessType.MAIN_LAND) {
            listener.onMiitSDKFinishValidation(getDeviceUUID_v2(context));
            return;
        }
        MiitSDKWrapper.getInstance().initMiitSDK(context, new OnGetOaidListener() {
            @Override
            public void onOaidListener(String oaid) {
                if (!TextUtils.isEmpty(oaid) && !oaid.equals(getDeviceUUID_v2(context))) {
                    prefs(context).edit().putString("oaid", oaid).apply();
                }
                listener.onMiitSDKFinishValidation(getDeviceUUID(context));
            }
        });
    }

    /** An id made once for this installation. */
    public static synchronized String getDeviceUUID_v2(Context context) {
        String id = prefs(context).getString("uuid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs(context).edit().putString("uuid", id).apply();
        }
        return id;
    }

    public static boolean isHuawei() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER) || "honor".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** The MSA library ships for ARM only. */
    public static boolean ifSupportDeviceCPU() {
        for (String abi : Build.SUPPORTED_ABIS) {
            if (abi != null && abi.startsWith("arm")) return true;
        }
        return false;
    }
}
