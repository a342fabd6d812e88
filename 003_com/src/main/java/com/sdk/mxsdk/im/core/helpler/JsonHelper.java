/*
 * Converts between JSON strings and Java objects with Gson and swallows parse and serialization
 * errors. Reads return null (or an empty instance) instead of throwing, and writes return an empty
 * string. The TypeToken read serves generic reply envelopes; the Class read and both writes build
 * a plain Gson.
 */
package com.sdk.mxsdk.im.core.helpler;

import android.util.Log;

import com.brimemex.google.gson.Gson;
import com.brimemex.google.gson.GsonBuilder;
import com.brimemex.google.gson.reflect.TypeToken;
import com.sdk.mxsdk.im.core.util.Logger;

import java.lang.reflect.Type;

public class JsonHelper {
    private static final String TAG = JsonHelper.class.getName();

    public static <T> T fromJson(String jsonStr, TypeToken<T> type) {
        // This Gson reads only fields annotated with @Expose, so bean fields without the
        // annotation stay at their defaults.
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        T resultBean = null;
        try {
            resultBean = gson.fromJson(jsonStr, type.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultBean;
    }

    public static <T> T fromJson(String jsonStr, Class<T> classOfT) {
        Logger.d(TAG, " fromJson jsonStr = " + jsonStr);
        Gson gson = new Gson();
        T resultBean = null;
        try {
            resultBean = gson.fromJson(jsonStr, (Type) classOfT);
            // Gson yields null for empty input or a literal null. The fallback below then needs a
            // no-arg constructor, and if newInstance throws, null is returned.
            if (resultBean != null)
                return resultBean;
            // fall back to an empty instance when the JSON yields nothing
            return classOfT.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultBean;
    }

    public static String toJson(Object obj) {
        Gson gson = new Gson();
        String jsonStr = null;
        try {
            jsonStr = gson.toJson(obj);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Callers get an empty string rather than null when Gson fails.
        if (jsonStr == null) {
            jsonStr = "";
        }
        Log.v(TAG, " toJson jsonStr = " + jsonStr);
        return jsonStr;
    }

    public static <T> String toJson(Object obj, Class<T> classOfT) {
        Gson gson = new Gson();
        String jsonStr = null;
        try {
            jsonStr = gson.toJson(obj, classOfT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (jsonStr == null) {
            jsonStr = "";
        }
        Log.v(TAG, " toJson jsonStr = " + jsonStr);
        return jsonStr;
    }
}
