/*
 * Builds ApiEntity objects (full URL plus parameter map) for each endpoint of the anti-addiction
 * server, each carrying a "sign" parameter. init must run first: it caches in static fields the
 * SDK identifiers from AntiAddictionSdk plus facts about the app, screen, device, locale and
 * emulator. Each builder method starts from a fresh map of 16 common parameters and adds its own
 * fields. appendSignParam then signs the common values followed by the values of the keys named in
 * that endpoint's @SignKeys annotation. A static initializer reads those annotations by reflection
 * into sSignKeys, keyed by relative URL.
 */
package com.dorrevik.antiaddiction.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Point;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dorrevik.antiaddiction.AntiAddictionSdk;
import com.dorrevik.antiaddiction.RealNameInfo;
import com.dorrevik.util.DeviceUUIDUtil;
import com.dorrevik.util.FindEmulator;
import com.dorrevik.antiaddiction.util.LogUtil;
import com.dorrevik.util.Util;

import io.dgames.oversea.security.DgamesCodecUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ApiHelper {

    @SignKeys({"realName", "certificateNo", "certificateType", "verifyStatus", "birthday", "age", "isAdult", "pi"})
    private static final String INIT_URL = "api/init";
    @SignKeys("chargeAmount")
    private static final String PRE_CHARGE_URL = "api/collection/preCharge";
    @SignKeys("chargeAmount")
    private static final String POST_CHARGE_URL = "api/collection/postCharge";
    @SignKeys("onLineTimeMinutes")
    private static final String SUBMIT_ONLINE_TIME_URL = "api/collection/onLineTime";
    @SignKeys({"realName", "certificateNo", "certificateType"})
    private static final String SUBMIT_REAL_NAME_URL = "api/submitReal";
    private static final String LOGOUT_URL = "api/logout";
    private static final String USER_LOGIN_ACTION_URL = "api/login";

    /**
     * Maps the relative URL string to its signed key names; filled once by the static block below.
     */
    private static Map<String, String[]> sSignKeys;
    private static final String[] BASE_HOST;

    static {
        BASE_HOST = new String[1];
        BASE_HOST[0] = "https://antiaddictionsdk.example/";

        // 通过反射收集带 @SignKeys 注解的接口地址及其参与签名的字段
        Field[] fields = ApiHelper.class.getDeclaredFields();
        sSignKeys = new HashMap<String, String[]>();
        for (Field field : fields) {
            // Only annotated fields are collected; the constants are static, so get(null) reads
            // them without an instance.
            if (field.isAnnotationPresent(SignKeys.class)) {
                SignKeys signKeys = field.getAnnotation(SignKeys.class);
                String apiUrl = null;
                try {
                    field.setAccessible(true);
                    apiUrl = field.get(null).toString();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                // A field whose value could not be read is left out, so its URL then signs only
                // the common values.
                if (!TextUtils.isEmpty(apiUrl)) {
                    sSignKeys.put(apiUrl, signKeys.value());
                }
            }
        }
    }

    /**
     * Static initializers run in source order, so this line runs after the block above has filled
     * BASE_HOST; above the block it would index a null array. init later overrides this value.
     */
    private static String BASE_URL = BASE_HOST[0];

    /**
     * All filled by init and null until it runs.
     */
    private static String businessId;// 运营商ID
    private static String sourceUid;// 用户ID
    private static String channelId;// 渠道ID
    private static String channelName;// 渠道名称
    private static String gameId;// 应用ID
    private static String gameName;// 应用名称
    private static String gameVcode;// 应用版本号
    private static String sdkVcode;// sdk版本号
    private static String ss;// SS 设备分辨率
    private static String pf;// PF 平台号 1 Android
    private static String device;// 设备信息
    private static String osName;// 操作系统型号名
    private static String osVersion;// 操作系统版本号
    private static String udid;// 设备UDID
    private static String userType;

    private static String local;// 国家代码
    private static String emu;// "0" 非模拟器
    private static String language;// "en" 语言类型

    private static Context sContext;

    public static void init(Context context) {
        // Keeps the application context so this static field retains no activity.
        ApiHelper.sContext = context.getApplicationContext();
        // The host comes from the manifest meta-data DAA_API_HOST when set (runs and tests point it
        // at a stand-in); otherwise it is the SDK's own host.
        ApiHelper.BASE_URL = com.dorrevik.antiaddiction.util.Util.getMetaData(context, "DAA_API_HOST", BASE_HOST[0]);
        ApiHelper.businessId = AntiAddictionSdk.getBusinessId();
        ApiHelper.sourceUid = AntiAddictionSdk.getSourceUid();
        ApiHelper.channelId = AntiAddictionSdk.getChannelId();
        ApiHelper.channelName = AntiAddictionSdk.getChannelName();
        ApiHelper.gameId = AntiAddictionSdk.getAppId();
        ApiHelper.userType = AntiAddictionSdk.getUserType();
        ApiHelper.gameName = getAppName(context);
        ApiHelper.gameVcode = getVersionCode(context);
        ApiHelper.sdkVcode = "1210";

        Point point = Util.getRealScreenSize(context);
        // Real screen size as width x height, for example "1080x2340".
        ApiHelper.ss = point.x + "x" + point.y;
        ApiHelper.pf = "1";
        ApiHelper.device = Build.MANUFACTURER + " " + Build.MODEL;
        ApiHelper.osName = Build.MODEL;
        ApiHelper.osVersion = Build.VERSION.RELEASE;
        ApiHelper.udid = DeviceUUIDUtil.getDeviceUUID(context);
        // Dashes are stripped, for example "ab-cd-12" becomes "abcd12".
        if (!TextUtils.isEmpty(ApiHelper.udid))
            ApiHelper.udid = ApiHelper.udid.replaceAll("-", "");

        Locale locale = Locale.getDefault();
        ApiHelper.language = locale.getLanguage();
        // Keeps only the part before the first "-" or "_" and lowercases it, for example "en_US"
        // gives "en"; an empty language stays empty.
        if (!TextUtils.isEmpty(ApiHelper.language)) {
            if (ApiHelper.language.contains("-"))
                ApiHelper.language = ApiHelper.language.split("-")[0];
            else if (ApiHelper.language.contains("_"))
                ApiHelper.language = ApiHelper.language.split("_")[0];
            ApiHelper.language = ApiHelper.language.toLowerCase();
        }
        ApiHelper.local = locale.getCountry();
        // The country is uppercased, for example "cn" gives "CN".
        if (!TextUtils.isEmpty(ApiHelper.local))
            ApiHelper.local = ApiHelper.local.toUpperCase();
        ApiHelper.emu = FindEmulator.isEmulator(context) ? "1" : "0";
    }

    /**
     * Falls back to an empty name if the label cannot be loaded.
     */
    private static String getAppName(Context context) {
        try {
            return String
                    .valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Sends the integer versionCode as text, or "0" when the package lookup fails.
     */
    private static String getVersionCode(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    0);
            return String.valueOf(pi.versionCode);
        } catch (Exception e) {
            return "0";
        }
    }

    private static Map<String, String> getCommonSignParams() {
        // LinkedHashMap iterates in insertion order, and getCommonSignValues uses that order for
        // the first 16 signed values, so reordering or adding entries here changes every
        // signature. A new map on each call lets each caller add its own fields.
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("businessId", ApiHelper.businessId);
        map.put("sourceUid", ApiHelper.sourceUid);
        map.put("userType", ApiHelper.userType);
        map.put("channelId", ApiHelper.channelId);
        map.put("gameId", ApiHelper.gameId);
        map.put("gameVcode", ApiHelper.gameVcode);
        map.put("sdkVcode", ApiHelper.sdkVcode);
        map.put("ss", ApiHelper.ss);
        map.put("pf", ApiHelper.pf);
        map.put("device", ApiHelper.device);
        map.put("osName", ApiHelper.osName);
        map.put("osVersion", ApiHelper.osVersion);
        map.put("udid", ApiHelper.udid);
        map.put("local", ApiHelper.local);
        map.put("emu", ApiHelper.emu);
        map.put("language", ApiHelper.language);
        return map;
    }

    private static Map<String, String> getCommonParams() {
        // Sent parameters and signed values come from the same map, so every common field is both
        // sent and signed.
        return getCommonSignParams();
    }

    private static List<String> getCommonSignValues() {
        List<String> res = new ArrayList<String>();
        Map<String, String> params = getCommonSignParams();
        for (String key : params.keySet()) {
            res.add(params.get(key));
        }
        return res;
    }

    private static String[] getSignKeys(String apiUrl) {
        if (sSignKeys == null || sSignKeys.isEmpty()) {
            return null;
        }
        if (TextUtils.isEmpty(apiUrl)) {
            return null;
        }
        return sSignKeys.get(apiUrl);
    }

    public interface CustomSignHandler {
        /**
         * 自定义处理字段
         * @param key 字段名
         * @param value 原始值
         * @return 处理后的值
         */
        String transform(String key, String value);
    }

    /**
     * Adds one "sign" entry to the caller's map, or to a new map if it is null, and returns it.
     * Common values are not null-checked, so init must have run. Example with getPreChargeUrl and
     * amount "600": the signed array holds the 16 common values then "600", 17 in all.
     */
    private static Map<String, String> appendSignParam(Context context, String apiUrl,
                                                       Map<String, String> params, CustomSignHandler handler) {
        if (params == null) {
            params = new HashMap<String, String>();
        }

        List<String> values = getCommonSignValues();
        String[] keys = getSignKeys(apiUrl);
        if (keys != null && keys.length > 0) {
            for (String key : keys) {
                String value = params.get(key);  //原始值
                // The handler gets null for a key missing from params and may supply a value; the
                // result is null-guarded next. Transformed and truncated values feed only the
                // signature, while the map keeps the originals.
                if (handler != null) {
                    value = handler.transform(key, value);  //处理变换
                }
                if (value == null) {
                    value = ""; //为null传空字符串
                } else if (value.length() > 100) {
                    value = value.substring(0, 100);  //限制最长100个字符
                }
                values.add(value);
            }
        }
        String[] valueArr = values.toArray(new String[values.size()]);
        LogUtil.d("sign:", Arrays.toString(valueArr));
        String sign = DgamesCodecUtil.signParam(1, valueArr);
        // Added after signing, so "sign" is never part of its own input.
        params.put("sign", sign);
        return params;
    }

    private static Map<String, String> appendSignParam(Context context, String apiUrl,
                                                       Map<String, String> params) {
        return appendSignParam(context, apiUrl, params, null);
    }

    /**
     * realNameInfo may be null; then none of the eight signed fields is sent, and each adds "" to
     * the signed values.
     */
    public static ApiEntity getInitApi(Context context, RealNameInfo realNameInfo) {
        Map<String, String> params = getCommonParams();
        if (realNameInfo != null) {
            params.put("realName", safeNull(realNameInfo.getRealName()));
            params.put("certificateNo", safeNull(realNameInfo.getCertificateNo()));
            params.put("certificateType", safeNull(realNameInfo.getCertificateType()));
            params.put("verifyStatus", safeNull(realNameInfo.getVerifyStatus()));
            params.put("birthday", safeNull(realNameInfo.getBirthday()));
            params.put("age", safeNull(realNameInfo.getAge()));
            params.put("isAdult", safeNull(realNameInfo.getIsAdult()));
            params.put("pi", safeNull(realNameInfo.getGovPi()));
        }
        params = appendSignParam(context, INIT_URL, params);//签名
        return new ApiEntity(BASE_URL + INIT_URL, params);
    }

    public static ApiEntity getSubmitRealNameApi(Context context, @NonNull RealNameInfo realNameInfo) {
        Map<String, String> params = getCommonParams();
        params.put("realName", safeNull(realNameInfo.getRealName()));
        params.put("certificateNo", safeNull(realNameInfo.getCertificateNo()));
        params.put("certificateType", realNameInfo.getCertificateType() + "");
        params = appendSignParam(context, SUBMIT_REAL_NAME_URL, params);//签名
        return new ApiEntity(BASE_URL + SUBMIT_REAL_NAME_URL, params);
    }

    /**
     * A fresh map on each call; the PF header carries the same "1" as the pf parameter.
     */
    public static Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("PF", "1");
        return headers;
    }

    public static ApiEntity getPreChargeUrl(Context context, String amount) {
        Map<String, String> params = getCommonParams();// chargeAmount
        params.put("chargeAmount", amount);
        params = appendSignParam(context, PRE_CHARGE_URL, params);//签名
        return new ApiEntity(BASE_URL + PRE_CHARGE_URL, params);
    }

    public static ApiEntity getReportChargeUrl(Context context, String amount) {
        Map<String, String> params = getCommonParams();// chargeAmount
        params.put("chargeAmount", amount);
        params = appendSignParam(context, POST_CHARGE_URL, params);//签名
        return new ApiEntity(BASE_URL + POST_CHARGE_URL, params);
    }

    /**
     * logoutId is sent only when non-empty, and it is not a signed key, so the signature does not
     * cover it.
     */
    public static ApiEntity getSubmitOnlineTimeUrl(Context context, String onlineTime, String logoutId) {
        Map<String, String> params = getCommonParams();// onLineTimeMinutes
        params.put("onLineTimeMinutes", onlineTime);
        if (!TextUtils.isEmpty(logoutId)) {
            params.put("logoutId", logoutId);
        }
        params = appendSignParam(context, SUBMIT_ONLINE_TIME_URL, params);//签名
        return new ApiEntity(BASE_URL + SUBMIT_ONLINE_TIME_URL, params);
    }

    /**
     * As with online time, logoutId is optional and unsigned; the signature covers only the common
     * values.
     */
    public static ApiEntity getLogoutUrl(Context context, String logoutId) {
        Map<String, String> params = getCommonParams();
        if (!TextUtils.isEmpty(logoutId)) {
            params.put("logoutId", logoutId);
        }
        params = appendSignParam(context, LOGOUT_URL, params);
        return new ApiEntity(BASE_URL + LOGOUT_URL, params);
    }

    public static ApiEntity getUserLoginActionUrl(Context context) {
        Map<String, String> params = getCommonParams();
        params = appendSignParam(context, USER_LOGIN_ACTION_URL, params);
        return new ApiEntity(BASE_URL + USER_LOGIN_ACTION_URL, params);
    }

    /**
     * Maps null to "" so these real-name fields are sent and signed as empty text rather than as
     * null.
     */
    private static String safeNull(String str) {
        if (str == null) {
            return "";
        }
        return str;
    }
}
