/*
 * Wraps Gson calls so that none of them throws. Parse failures return null, serialization failures
 * return an empty string, and pretty-printing failures return an error text. Errors go straight to
 * the Android log, so LogUtil2's enabled switch does not hide them.
 */
package com.tortatix.vipimsdk.core.util;

import android.util.Log;

import com.brimemex.google.gson.Gson;
import com.brimemex.google.gson.GsonBuilder;
import com.brimemex.google.gson.JsonObject;
import com.brimemex.google.gson.JsonParser;

import java.lang.reflect.Type;

public class GsonUtil {

    public static final String TAG = "-GsonUtil-";

    public static <T> T fromJsonClass(String json, Class<T> clazz) {
        T ret;
        try {
            // A new Gson instance is made on every call, so no custom settings apply here.
            ret = new Gson().fromJson(json, clazz);
        } catch (Exception e) {
            Log.e(TAG, " clazz fromJson error : " + e.getMessage());
            ret = null;
        }
        return ret;
    }

    public static <T> T fromJsonType(String str, Type type) {
        T ret;
        try {
            // Taking a Type lets callers ask for generic results, such as a typed list, which a
            // Class cannot express.
            ret = new Gson().fromJson(str, type);
        } catch (Exception e) {
            Log.e(TAG, " fromJson error : " + e.getMessage());
            ret = null;
        }
        return ret;

    }

    public static <T> String toJson(T builder) {
        String ret;
        try {
            ret = new Gson().toJson(builder);
        } catch (Exception e) {
            Log.e(TAG, " toJson error : " + e.getMessage());
            ret = "";
        }
        return ret;
    }


    public static String toPrettyJson(String uglyJSONString) {
        String jsonStr;
        try {
            JsonParser parser = new JsonParser();
            // getAsJsonObject accepts only an object. A JSON array or any other input ends up in
            // the catch block.
            JsonObject json = parser.parse(uglyJSONString).getAsJsonObject();
            // serializeNulls keeps null-valued fields visible in the printed output.
            Gson gson = new GsonBuilder().serializeNulls().setPrettyPrinting().create();
            jsonStr = gson.toJson(json);
        } catch (Exception e) {
            Log.e(TAG, "" + uglyJSONString);
            // The fallback is not valid JSON, so treat this method's output as display text only.
            jsonStr = "{json异常:" + e.getMessage() + "}";
        }
        return jsonStr;
    }

}
