/*
 * Loads the plugin configuration list from the JSON asset ngml_config.json once, caches it in a
 * static field, and answers lookups by plugin name. getConfig is the entry point every other
 * method goes through; it triggers the lazy load, then scans for the first entry whose name
 * matches. The typed getters each pull one key out of a named entry's params and fall back to an
 * empty string. initPlugin uses the same lookup as a gate, then creates the plugin class by
 * reflection.
 */
package com.dorrevik.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.dorrevik.impl.ContextHelper;
import com.dorrevik.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.List;

public class PluginConfigHelper {
    private static List<PluginConfig> sConfigs;

    /**
     * Needs a config entry named name and a class com.dorrevik.plugin.<name> that extends clazz and
     * has a public no-arg constructor; any failure returns null.
     */
    public static <T extends ISdkPlugin> T initPlugin(Context context, String name, Class<T> clazz) {
        PluginConfig config = getConfig(context, name);
        if (config == null) {
            LogUtil.e("pluginConfig", "plugin " + name + " is not set");
            return null;

        }
        // The config name doubles as the simple class name in this package, so an entry named
        // AppsFlyerEventLoggerImpl loads com.dorrevik.plugin.AppsFlyerEventLoggerImpl.
        String clzName = "com.dorrevik.plugin." + name;
        try {
            Class<?> cls = Class.forName(clzName);
            // asSubclass throws ClassCastException when the loaded class does not extend clazz;
            // the catch below turns that, a missing class or a failed constructor into null.
            Class<? extends T> pluginClass = cls.asSubclass(clazz);
            return pluginClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns an empty string when there is no "qq" entry or it has no params; otherwise it
     * returns whatever params holds for app_id.
     */
    public static String getQQAppId(Context context) {
        PluginConfig config = getConfig(context, "qq");
        if (config == null) {
            return "";
        }
        if (config.getParams() != null) {
            return config.getParams().get("app_id");
        }
        return "";
    }

    public static String getTTAdAppId(Context context) {
        PluginConfig config = getConfig(context, "TTAdImpl");
        if (config == null) {
            return "";
        }
        if (config.getParams() != null) {
            return config.getParams().get("app_id");
        }
        return "";
    }

    public static String getAppsFlyerAppKey(Context context) {
        PluginConfig config = getConfig(context, "AppsFlyerEventLoggerImpl");
        if (config == null) {
            return "";
        }
        if (config.getParams() != null) {
            return config.getParams().get("app_key");
        }
        return "";
    }

    public static String getToutiaoRangersEventAppId(Context context) {
        PluginConfig config = getConfig(context, "ToutiaoRangersEventLoggerImpl");
        if (config == null) {
            return "";
        }
        if (config.getParams() != null) {
            return config.getParams().get("app_id");
        }
        return "";
    }

    /**
     * Shares the ToutiaoRangersEventLoggerImpl entry with the app id getter above, reading its
     * channel key instead.
     */
    public static String getToutiaoRangersEventChannel(Context context) {
        PluginConfig config = getConfig(context, "ToutiaoRangersEventLoggerImpl");
        if (config == null) {
            return "";
        }
        if (config.getParams() != null) {
            return config.getParams().get("channel");
        }
        return "";
    }


    /**
     * Returns the first matching entry, so a duplicate name later in the list is never reached;
     * name must be non-null because name.equals is called on it.
     */
    public static PluginConfig getConfig(Context context, String name) {
        List<PluginConfig> configs = getConfigList(context);
        if (configs == null || configs.isEmpty()) {
            return null;
        }
        for (PluginConfig pluginConfig : configs) {
            if (name.equals(pluginConfig.getName())) {
                return pluginConfig;
            }
        }
        return null;
    }

    /**
     * The cache is filled only after a successful parse, so an empty file, a failed read or a
     * parse result of null leaves sConfigs null and the asset is read again on the next call.
     */
    private static List<PluginConfig> getConfigList(Context c) {
        if (sConfigs == null) {
            // Assets come from the context returned by ContextHelper.getHostContext, not directly
            // from the context passed in.
            Context context = ContextHelper.getHostContext(c);
            try {
                InputStream inputStream = context.getAssets().open("ngml_config.json");
                String json = readTextStream(inputStream, "UTF-8");
                inputStream.close();
                if (!TextUtils.isEmpty(json)) {
                    Type type = new TypeToken<List<PluginConfig>>() {
                    }.getType();
                    Gson gson = new Gson();
                    sConfigs = gson.fromJson(json, type);
                }
                if (sConfigs == null) {
                    LogUtil.e("pluginConfig", "read ngml_config_config.json failed");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sConfigs;
    }

    /**
     * Lines are appended without separators, which keeps JSON valid but joins text across line
     * breaks; a read error is swallowed and whatever was read so far is returned.
     */
    private static String readTextStream(InputStream is, String charset) {
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(is, charset));
            String line = "";
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (Exception e) {

        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {

                }
            }
        }
        return builder.toString();
    }
}
