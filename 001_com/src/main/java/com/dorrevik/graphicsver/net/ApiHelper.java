package com.dorrevik.graphicsver.net;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.dorrevik.graphicsver.util.LogUtil;
import com.dorrevik.graphicsver.util.MD5;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The captcha API. getCode asks for a captcha image for a phone and the verification code the login
 * server handed out; checkCode sends what the player read from the image. Each request carries a
 * timestamp and sign = MD5 of its values in order. The host is the manifest meta-data GV_API_HOST
 * when set (runs and tests point it at a stand-in), else the SDK's own host.
 */
public class ApiHelper {
    private static final String DEFAULT_HOST = "https://captcha.example/";
    private static final String GET_CODE_URL = "api/getCode";
    private static final String CHECK_CODE_URL = "api/checkCode";

    private static String baseUrl = DEFAULT_HOST;
    private static String packageName = "";

    public static void init(Context context) {
        LogUtil.checkDebug(context);
        packageName = context.getPackageName();
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.getString("GV_API_HOST") != null) {
                baseUrl = info.metaData.getString("GV_API_HOST");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getCodeUrl() {
        return baseUrl + GET_CODE_URL;
    }

    public static String getCheckCodeUrl() {
        return baseUrl + CHECK_CODE_URL;
    }

    public static Map<String, String> getCodeParams(String phone, String verificationCode) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("phone", phone == null ? "" : phone);
        params.put("code", verificationCode == null ? "" : verificationCode);
        return sign(params);
    }

    public static Map<String, String> getCheckCodeParams(String phone, String actionId, String inputCode) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        params.put("phone", phone == null ? "" : phone);
        params.put("actionId", actionId == null ? "" : actionId);
        params.put("inputCode", inputCode == null ? "" : inputCode);
        return sign(params);
    }

    public static Map<String, String> getHeaders() {
        Map<String, String> headers = new LinkedHashMap<String, String>();
        headers.put("PF", "1");
        return headers;
    }

    private static Map<String, String> sign(Map<String, String> params) {
        params.put("pkg", packageName);
        params.put("ts", String.valueOf(System.currentTimeMillis()));
        StringBuilder sb = new StringBuilder();
        for (String value : params.values()) {
            sb.append(value);
        }
        params.put("sign", MD5.toMD5(sb.toString()));
        return params;
    }
}
