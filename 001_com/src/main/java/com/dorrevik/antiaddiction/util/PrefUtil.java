/*
 * Process-wide wrapper over one private SharedPreferences file that stores primitives and strings,
 * and stores objects as Gson JSON strings. getInstance must come first, and every accessor works
 * on the prefs field it opens. destroy clears both that field and the singleton, so the next
 * getInstance reopens the file. Writes use apply, so they return before the data reaches disk.
 */
package com.dorrevik.antiaddiction.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class PrefUtil {
    private static PrefUtil sInstance;

    private static final String PREF_NAME = "daa_sdk_pref";

    private SharedPreferences prefs;

    /**
     * If opening the preferences throws, the error is only logged and prefs stays null.
     */
    private PrefUtil(Context context) {
        try {
            prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        } catch (Exception e) {
            Log.i("PreferenceUtil", "error=" + e.getMessage());
        }
    }

    /**
     * Only the first caller's context is used to open the file; later calls return the same
     * instance whatever context they pass, and no locking is done.
     */
    public static PrefUtil getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PrefUtil(context);
        }
        return sInstance;
    }

    public void saveLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void saveBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void saveInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void saveString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        prefs.edit().remove(key).apply();
    }

    /**
     * A fresh Gson turns the object into JSON, which is stored under key as a string and replaces
     * any earlier value.
     */
    public void saveObject(String key, Object object) {
        String value = new Gson().toJson(object);
        saveString(key, value);
    }

    /**
     * A missing key reads as the empty string, which Gson parses to null, and any parse exception
     * is swallowed, so null means the value is absent or unreadable.
     */
    public <T> T getObject(String key, Class<T> clazz) {
        String value = getString(key, "");
        Gson gson = new Gson();

        T t = null;
        try {
            t = gson.fromJson(value, clazz);
        } catch (Exception e) {

        }
        return t;
    }

    /**
     * Same as the Class overload but takes a Type, such as a TypeToken's type for generic
     * collections; the result is cast unchecked to whatever T the caller expects.
     */
    public <T> T getObject(String key, Type type) {
        String value = getString(key, "");
        Gson gson = new Gson();

        T t = null;
        try {
            t = gson.fromJson(value, type);
        } catch (Exception e) {

        }
        return t;
    }


    /**
     * After this call the instance has no prefs, so it must not be used again; getInstance builds
     * a new one.
     */
    public void destroy() {
        prefs = null;
        sInstance = null;
    }
}
