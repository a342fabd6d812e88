/*
 * Converts org.json values into plain Java arrays and HashMaps, and reads whole files and media
 * durations. plain recursively turns nested JSONObject and JSONArray values into HashMap and
 * Object[], and turns JSONObject.NULL into null. convert adds coercion to a requested element type
 * and falls back to plain. duration backs both media getters and gives 0 on any failure.
 */
package com.tortatix.wulin.utils;

import android.media.MediaMetadataRetriever;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Iterator;

/** JSON conversions and media helpers for the game modules. */
public final class Util {
    private static final String TAG = "WULIN_Util";

    private Util() {
    }

    /** A callback without a result. */
    public interface CommonCallBack {
        void onComplete();
    }

    /** The array's elements as the given array type; null for a null array. */
    @SuppressWarnings("unchecked")
    public static <T> T[] jsonArrayToObjectArray(JSONArray array, Class<T[]> type) {
        if (array == null) {
            return null;
        }
        // Array.newInstance builds an array of the real component type, so the cast to T[] matches
        // the runtime type: Integer[].class yields an Integer[] as long as the JSON array.
        T[] result = (T[]) Array.newInstance(type.getComponentType(), array.length());
        for (int i = 0; i < array.length(); i++) {
            // An element that fits no conversion, such as the string "x" for Integer[], comes back
            // from convert unchanged, and storing it throws ArrayStoreException.
            result[i] = (T) convert(array.opt(i), type.getComponentType());
        }
        return result;
    }

    /** The array's elements, with nested objects and arrays turned into maps and arrays. */
    public static Object[] jsonArrayToObjectArray(JSONArray array) {
        if (array == null) {
            return null;
        }
        Object[] result = new Object[array.length()];
        for (int i = 0; i < array.length(); i++) {
            result[i] = plain(array.opt(i));
        }
        return result;
    }

    /** The object's values, in the order of its keys. */
    @SuppressWarnings("unchecked")
    public static <T> T[] getJsonObjectValues(JSONObject object, Class<T[]> type) {
        JSONArray names = object.names();
        // names() is null for an object with no keys, which gives a zero-length array.
        int n = names == null ? 0 : names.length();
        T[] result = (T[]) Array.newInstance(type.getComponentType(), n);
        for (int i = 0; i < n; i++) {
            result[i] = (T) convert(object.opt(names.optString(i)), type.getComponentType());
        }
        return result;
    }

    /**
     * Never returns null, since a null object gives an empty map; inner objects reach this method
     * again through plain.
     */
    public static HashMap<String, Object> jsonObjectToHashMap(JSONObject object) {
        HashMap<String, Object> map = new HashMap<>();
        if (object == null) {
            return map;
        }
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, plain(object.opt(key)));
        }
        return map;
    }

    private static Object plain(Object value) {
        if (value instanceof JSONObject) {
            return jsonObjectToHashMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            return jsonArrayToObjectArray((JSONArray) value);
        }
        // JSON null becomes a Java null, so no map value or array slot holds the JSONObject.NULL
        // sentinel.
        if (value == JSONObject.NULL) {
            return null;
        }
        return value;
    }

    private static Object convert(Object value, Class<?> component) {
        if (value == null || value == JSONObject.NULL) {
            return null;
        }
        // A String target takes any value's text, so 5 becomes "5" and a nested object becomes its
        // JSON text.
        if (component == String.class) {
            return String.valueOf(value);
        }
        // JSON numbers arrive as Integer, Long or Double, whichever fits each one.
        if (value instanceof Number) {
            // Narrowing truncates: 2.9 requested as Integer gives 2, and a Long beyond int range
            // wraps around.
            Number number = (Number) value;
            if (component == Double.class) {
                return number.doubleValue();
            } else if (component == Long.class) {
                return number.longValue();
            } else if (component == Integer.class) {
                return number.intValue();
            } else if (component == Float.class) {
                return number.floatValue();
            }
        }
        // Non-numbers asked for as a numeric type, and every other component type, fall through to
        // plain unconverted.
        return plain(value);
    }

    /** The whole file; an empty array when it cannot be read. */
    public static byte[] fileConvertToByteArray(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            // Copies 8 KB at a time until read returns -1, so the whole file ends up in memory.
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            Log.e(TAG, e.toString(), e);
            return new byte[0];
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /** An audio file's duration in milliseconds; 0 when unknown. */
    public static long getAudioFileVoiceTime(String path) {
        return duration(path);
    }

    /** A video file's play time in milliseconds; 0 when unknown. */
    public static int getPlayTime(String path) {
        // The cast to int wraps for durations above 2,147,483,647 ms, about 24.8 days.
        return (int) duration(path);
    }

    private static long duration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // A missing or unreadable file makes setDataSource throw IllegalArgumentException,
            // which is a RuntimeException caught below.
            retriever.setDataSource(path);
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The metadata value is a decimal string of milliseconds. A missing value gives 0, and
            // non-numeric text throws NumberFormatException, which is caught below.
            return d == null ? 0 : Long.parseLong(d);
        } catch (RuntimeException e) {
            Log.e(TAG, "duration of " + path + ": " + e);
            return 0;
        } finally {
            // release runs on every path, and its own failure is swallowed so the duration is
            // still returned.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
