package com.u8.control;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Per-channel package settings. A config file is an asset of "key=value" lines (java.util
 * Properties), e.g. assets/ydConfig with the YD server addresses. Any key can be overridden by the
 * application meta-data "<file>.<key>" (e.g. "ydConfig.URL_LOGIN"), which is how a run or test
 * points the SDK at another server. The channel id is the application meta-data YD_CHANNEL.
 */
public class MutilChannelPackageUtils {
    private static final String TAG = "u8";
    public static final String META_CHANNEL = "YD_CHANNEL";
    private static final Map<String, Properties> sFiles = new HashMap<String, Properties>();
    private static Context sContext;

    public static String getConfigInfo(Context context, String file, String key) {
        sContext = context.getApplicationContext();
        Bundle meta = metaData(context);
        String override = meta == null ? null : meta.getString(file + "." + key);
        if (override != null) {
            return override;
        }
        return load(context, file).getProperty(key, "");
    }

    /** The channel id of the context given to the last getConfigInfo call (SdkConfig.initConfig). */
    public static String getChannelFromMeta() {
        return sContext == null ? "" : getChannelFromMeta(sContext);
    }

    public static String getChannelFromMeta(Context context) {
        Bundle meta = metaData(context);
        Object value = meta == null ? null : meta.get(META_CHANNEL);
        return value == null ? "" : String.valueOf(value);
    }

    private static synchronized Properties load(Context context, String file) {
        Properties props = sFiles.get(file);
        if (props == null) {
            props = new Properties();
            try (InputStream in = context.getAssets().open(file)) {
                props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
            } catch (IOException e) {
                Log.e(TAG, "config " + file + " missing: " + e);
            }
            sFiles.put(file, props);
        }
        return props;
    }

    private static Bundle metaData(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
