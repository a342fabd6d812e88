/*
 * Builds signed requests for a data-tracking endpoint. A static block finds the String constants
 * in this class marked with SignKeys and maps each constant's path to its key list. init caches
 * device, app and locale details, plus the host read from settings. getDataTrackApi gathers the
 * common parameters and event parameters and computes par_sig from the path, the common values and
 * the listed event values in order. It wraps the URL and both maps in an ApiEntity. Until init
 * runs, the cached fields stay null, empty or 0.
 */
package com.dorrevik.data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.dorrevik.data.to.UserTO;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.device.DeviceInfo;
import com.dorrevik.util.LogUtil;
import com.dorrevik.util.MD5;
import com.dorrevik.util.Util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class SygApiHelper {

    private static final String appid = "11528";
    private static final String pf = "1";
    private static final String pushcid = "";

    private static final String[] BASE_HOST = new String[]{"https://api.service.example"};
    private static String BASE_URL = BASE_HOST[0];
    /** The data-track host: the application meta-data DCN_TRACK_HOST, read at init (default BASE_HOST). */
    public static final String META_TRACK_HOST = "DCN_TRACK_HOST";


    private static String guildId;
    private static String sov;
    private static String screenSize;
    private static String language;
    private static String local;
    private static String version;
    private static int versionCode;
    private static String emu;
    private static String xposed;
    /**
     * Application context stored by init; getCommonSignParams looks up the user only when this is
     * set.
     */
    private static Context sContext;

    /**
     * The path is the lookup key in sSignKeys, and these four names are signed in exactly this
     * order.
     */
    @SignKeys({
            "imei",
            "androidId",
            "eventType",
            "source"
    })
    private static final String DATA_TRACK_URL = "/enc/oeDataTrack";

    private static Map<String, String[]> sSignKeys = new HashMap<>();

    static {
        Class<SygApiHelper> clazz = SygApiHelper.class;
        Field[] fields = clazz.getDeclaredFields();
        for (Field f : fields) {
            if (f.isAnnotationPresent(SignKeys.class)) {
                SignKeys signKeys = f.getAnnotation(SignKeys.class);
                String value = null;
                try {
                    f.setAccessible(true);
                    value = f.get(null).toString();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(value)) {
                    continue;
                }
                sSignKeys.put(value, signKeys.value());
            }
        }
        // Gives the screen size a non-null value until init measures it.
        screenSize = "";
    }

    /**
     * 初始化
     */
    public static void init(Context context) {
        // Only the application context is kept in the static field, so no Activity is held by it.
        sContext = context.getApplicationContext();
        BASE_URL = UriHelper.readSetting(sContext, META_TRACK_HOST, BASE_HOST[0]);
        screenSize = Util.getScreenWidth(context) + "x"  + Util.getScreenHeight(context);
        version = getVersionName(context);
        versionCode = getVersionCode(context);
        guildId = Util.getPackageChannel(context);
        sov = DatabaseUtil.getVersion();
        Locale locale = Locale.getDefault();
        language = locale.getLanguage();
        // Keeps only the part before a '-' or '_' and lower-cases it, e.g. "zh_CN" becomes "zh".
        if (!TextUtils.isEmpty(language)) {
            if (language.contains("-")) {
                language = language.split("-")[0];
            } else if (language.contains("_")) {
                language = language.split("_")[0];
            }
            language = language.toLowerCase();
        }
        local = locale.getCountry();
        if (!TextUtils.isEmpty(local)) {
            local = local.toUpperCase();
        }
    }

    /**
     * Cached after the first success, with 0 meaning unknown, so a failed lookup is tried again on
     * the next call.
     */
    private static int getVersionCode(Context context) {
        if (versionCode > 0) {
            return versionCode;
        }
        PackageManager pm = context.getPackageManager();
        try {
            versionCode = pm.getPackageInfo(context.getPackageName(), 0).versionCode;
            return versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Same caching as getVersionCode, keyed on null; a failed lookup returns "" without caching
     * it.
     */
    private static String getVersionName(Context context) {
        if (version != null) {
            return version;
        }
        PackageManager pm = context.getPackageManager();
        try {
            version = pm.getPackageInfo(context.getPackageName(), 0).versionName;
            return version;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The LinkedHashMap keeps insertion order, which is the order getCommonSignValues feeds into
     * the signature, so reordering these puts changes par_sig. mid and accessToken come from the
     * stored user, or are empty when there is no context or no user.
     */
    private static Map<String, String> getCommonSignParams() {
        Map<String, String> paramsMap = new LinkedHashMap<>();
        paramsMap.put("ss", screenSize);
        paramsMap.put("pf", pf);
        paramsMap.put("version", version);
        paramsMap.put("versionCode", String.valueOf(versionCode));
        paramsMap.put("guildId", guildId);
        paramsMap.put("pushcid", pushcid);
        paramsMap.put("appid", appid);
        paramsMap.put("sov", sov);
        paramsMap.put("di", UriHelper.getDi());
        paramsMap.put("udid", UriHelper.getUdid());
        paramsMap.put("emu", UriHelper.getIsEmulator());
        paramsMap.put("sinfo", UriHelper.getSinfo());

        if (sContext != null) {
            UserTO uto = Util.getUserTO(sContext);
            if (uto != null) {
                paramsMap.put("mid", String.valueOf(uto.getMid()));
                paramsMap.put("accessToken", uto.getAccessToken());
            } else {
                paramsMap.put("mid", "");
                paramsMap.put("accessToken", "");
            }
        } else {
            paramsMap.put("mid", "");
            paramsMap.put("accessToken", "");
        }

        return paramsMap;
    }

    /**
     * Returns the same fresh map as getCommonSignParams, so callers may add to it, as
     * getDataTrackApi adds par_sig.
     */
    private static Map<String, String> getCommonParams() {
        Map<String, String> paramsMap = getCommonSignParams();

        return paramsMap;
    }

    /**
     * Returns values in insertion order, with null turned into "" and anything over 100 characters
     * cut to its first 100.
     */
    private static List<String> getCommonSignValues() {
        List<String> valueList = new ArrayList<>();
        Map<String, String> commonSignParams = getCommonSignParams();
        Set<String> keySet = commonSignParams.keySet();
        for (String key : keySet) {
            String value = commonSignParams.get(key);
            if (value == null) {
                value = "";
            }
            if (value.length() > 100) {
                value = value.substring(0, 100);
            }
            valueList.add(value);
        }
        return valueList;
    }


    /**
     * 根据URL地址，取得对应的需要签名的键值列表
     *
     * @param url
     * @return
     */
    private static String[] getSignKeys(String url) {
        // Returns null for an empty path or one with no SignKeys entry; getParSig then signs only
        // the path and the common values.
        if (sSignKeys == null || sSignKeys.isEmpty()) {
            return null;
        }
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return sSignKeys.get(url);
    }

    /**
     * The signature input is the path first, then the common values, then each listed key's value
     * from params after the optional transform, with null as "" and each value cut to 100
     * characters. E.g. for DATA_TRACK_URL the array holds 1 path + 14 common values + 4 event
     * values = 19 strings, all handed to DatabaseUtil.signParam.
     */
    private static String getParSig(Context context, String url, Map<String, String> params, CustomSignHandler signHandler) {
        List<String> valueList = getCommonSignValues();
        valueList.add(0, url);
        if (params != null && !params.isEmpty()) {
            String[] signKeys = getSignKeys(url);
            if (signKeys != null && signKeys.length > 0) {
                //按照定义的顺序，进行签名
                for (String key : signKeys) {
                    String value = params.get(key);
                    if (signHandler != null) {
                        value = signHandler.transform(key, value);
                    }
                    if (value == null) {
                        value = "";
                    }
                    if (value.length() > 100) {
                        value = value.substring(0, 100);
                    }
                    valueList.add(value);
                }
            }
        }
        String[] values = valueList.toArray(new String[valueList.size()]);
        LogUtil.d("par_sig:", url);
        return DatabaseUtil.signParam(values);
    }

    /**
     * Lets a caller rewrite a parameter's value for signing only; the value in the request map
     * stays unchanged.
     */
    public interface CustomSignHandler {
        String transform(String key, String value);
    }

    /**
     * imei and androidId go through MD5.toMD5 and lower-casing; a missing IMEI is replaced by ""
     * first, while the Android ID is passed as read. requestMap is signed before being wrapped,
     * and par_sig goes only into the common map, which stays separate from requestMap in the
     * ApiEntity.
     */
    public static ApiEntity getDataTrackApi(Context context, int eventType) {
        Map<String, String> paramsMap = getCommonParams();
        Map<String, String> requestMap = new HashMap<>();
        String imei = DeviceInfo.getImei(context);
        if (TextUtils.isEmpty(imei)) {
            imei = "";
        }
        requestMap.put("imei", MD5.toMD5(imei).toLowerCase());
        String androidId = MD5.toMD5(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)).toLowerCase();
        requestMap.put("androidId", androidId);
        requestMap.put("eventType", String.valueOf(eventType));
        requestMap.put("source", "2");

        String parSig = getParSig(context, DATA_TRACK_URL, requestMap, null);
        paramsMap.put("par_sig", parSig);
        return new ApiEntity(BASE_URL + DATA_TRACK_URL, requestMap, paramsMap);
    }
}
