/*
 * Stand-in for the AppLog analytics SDK (an outside reporting service, not rebuilt): it keeps the events
 * it is given, in order, as "name {json}" in `events`, and logs them; nothing is sent anywhere.
 */
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AppLog {
    public static final List<String> events = new ArrayList<>();
    private static InitConfig config;
    private static String userUniqueId;
    private static boolean log;

    public static void setEnableLog(boolean enable) {
        log = enable;
    }

    public static void init(Context context, InitConfig initConfig) {
        config = initConfig;
    }

    public static void setUserUniqueID(String id) {
        userUniqueId = id;
    }

    public static void onEventV3(String event) {
        onEventV3(event, null);
    }

    public static void onEventV3(String event, JSONObject params) {
        if (config == null) {
            return;
        }
        String line = event + " " + (params == null ? "{}" : params.toString());
        events.add(line);
        if (log) {
            Log.d("AppLog", userUniqueId + " " + line);
        }
    }
}
