package com.u8.control;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's one SharedPreferences store ("yd_sdk_prefs"). com.bravitor.account.util.PreferenceUtils
 * extends this class, so a value written through either (is_device_active, role_info,
 * account_password, cur_account ...) is read back through the other.
 */
public class PreferenceUtils {
    public static final String PREF_NAME = "yd_sdk_prefs";
    private static SharedPreferences sPrefs;

    protected PreferenceUtils() {
    }

    public static void initPreferenceUtils(Context context) {
        sPrefs = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getPrefBoolean(String key, boolean defValue) {
        return sPrefs == null ? defValue : sPrefs.getBoolean(key, defValue);
    }

    public static void setPrefBoolean(String key, boolean value) {
        if (sPrefs != null) {
            sPrefs.edit().putBoolean(key, value).apply();
        }
    }

    public static String getPrefString(String key, String defValue) {
        return sPrefs == null ? defValue : sPrefs.getString(key, defValue);
    }

    public static void setPrefString(String key, String value) {
        if (sPrefs != null) {
            sPrefs.edit().putString(key, value).apply();
        }
    }

    /**
     * Stores json under subKey inside the JSON object kept at key, keeping the object's other
     * entries (one entry per account in "account_password").
     */
    public static void setPrefJsonNoWriteOver(String key, String subKey, JSONObject json) {
        try {
            JSONObject all = new JSONObject(getPrefString(key, "{}"));
            all.put(subKey, json);
            setPrefString(key, all.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
