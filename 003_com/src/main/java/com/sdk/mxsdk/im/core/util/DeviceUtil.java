/*
 * Builds the JSON device description from the given device id, android.os.Build values, default
 * locale and time zone, and the package name, returned as a string.
 */
package com.sdk.mxsdk.im.core.util;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;
import java.util.TimeZone;

/** The device description the IM core registers with. */
public final class DeviceUtil {
    private DeviceUtil() {
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceInfo(Context context, String deviceId) {
        JSONObject json = new JSONObject();
        try {
            json.put("deviceId", deviceId);
            json.put("brand", Build.BRAND);
            json.put("model", Build.MODEL);
            json.put("os", "android");
            json.put("osVersion", getSystemVersion());
            json.put("sdkInt", Build.VERSION.SDK_INT);
            json.put("language", Locale.getDefault().toString());
            json.put("timeZone", TimeZone.getDefault().getID());
            // A null context still yields a description, with an empty package name.
            json.put("packageName", context == null ? "" : context.getPackageName());
        } catch (JSONException e) {
            Logger.e("DeviceUtil", e.toString());
        }
        // Serialised after the try, so a JSONException midway still returns the fields put before
        // it.
        return json.toString();
    }
}
