package com.u8.control;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.TreeMap;

/**
 * Package and device helpers of the SDK: the native library, the device identifier, the "ext"
 * device description sent with every request and the query form of a parameter map.
 */
public class PackageUtils {
    private static final String TAG = "u8";
    /** The MSA device-identifier (OAID) library the MiitHelper uses, when the package ships it. */
    private static final String MSA_LIBRARY = "msaoaidsec";
    private static String sDeviceId = "";

    /** Loads the device-identifier library when the package carries it; without it init goes on. */
    public static void loadLibrary(Context context) {
        try {
            System.loadLibrary(MSA_LIBRARY);
        } catch (Throwable e) {
            Log.w(TAG, "no " + MSA_LIBRARY + " in " + context.getPackageName());
        }
    }

    /**
     * Reads the device identifier buildExt reports. No MSA OAID SDK is in this build, so the
     * stock ANDROID_ID stands for it.
     */
    public static void initMiitHelper(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        sDeviceId = id == null ? "" : id;
    }

    /** The device and package description sent as "ext" (JSON text). */
    public static String buildExt(Context context) {
        JSONObject ext = new JSONObject();
        try {
            ext.put("deviceId", sDeviceId);
            ext.put("model", Build.MODEL);
            ext.put("osVersion", Build.VERSION.RELEASE);
            ext.put("packageName", context.getPackageName());
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                ext.put("versionName", info.versionName);
                ext.put("versionCode", info.versionCode);
            } catch (Exception e) {
                Log.w(TAG, "buildExt: no package info");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ext.toString();
    }

    /**
     * "k1=v1&k2=v2" with the keys in sorted order, values as given (String.valueOf). The order is
     * fixed so that a signature over this text can be recomputed by the server.
     */
    public static String mapToString(Map<String, ?> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, ?> e : new TreeMap<String, Object>(map).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(String.valueOf(e.getValue()));
        }
        return sb.toString();
    }
}
