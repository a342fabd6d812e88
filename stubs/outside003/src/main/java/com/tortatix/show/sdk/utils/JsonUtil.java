// Stand-in for the LiveShow SDK's com.tortatix.show.sdk.utils.JsonUtil (object to JSON text).
package com.tortatix.show.sdk.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

public final class JsonUtil {
    private JsonUtil() {
    }

    public static String toJson(Object o) {
        return String.valueOf(wrap(o));
    }

    private static Object wrap(Object o) {
        if (o == null) return JSONObject.NULL;
        if (o instanceof String || o instanceof Number || o instanceof Boolean) return o;
        if (o instanceof Map) {
            JSONObject j = new JSONObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                try {
                    j.put(String.valueOf(e.getKey()), wrap(e.getValue()));
                } catch (Exception ignored) {
                }
            }
            return j;
        }
        if (o instanceof Collection) {
            JSONArray a = new JSONArray();
            for (Object x : (Collection<?>) o) a.put(wrap(x));
            return a;
        }
        JSONObject j = new JSONObject();
        for (Class<?> c = o.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) continue;
                try {
                    f.setAccessible(true);
                    j.put(f.getName(), wrap(f.get(o)));
                } catch (Exception ignored) {
                }
            }
        }
        return j;
    }
}
