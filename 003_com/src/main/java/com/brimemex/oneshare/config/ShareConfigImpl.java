/*
 * Loads a named asset as UTF-8 JSON and accepts it only when its "appKey" string equals the key
 * given to the constructor. A successful load replaces the config held here; a failing load throws
 * and leaves the previous config in place. getConfig returns null until some load succeeds.
 */
package com.brimemex.oneshare.config;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads the share config (a JSON asset, e.g. {"wechat":{"appId":...}}) and checks it was issued
 * for this app key ("appKey" in the file).
 */
public class ShareConfigImpl implements ShareConfig {
    private final Context context;
    private final String appKey;
    private JSONObject config;

    public ShareConfigImpl(Context context, String appKey) {
        this.context = context;
        this.appKey = appKey;
    }

    @Override
    public void load(String configName) throws Exception {
        // Throws if no asset has this name, before anything is read.
        InputStream in = context.getAssets().open(configName);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Copies the whole stream in 4096-byte chunks, since the JSON parser needs the full
            // text.
            int n;
            while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            // A null key passed to the constructor throws NullPointerException here.
            if (!appKey.equals(json.optString("appKey"))) {
                throw new IllegalStateException("share config " + configName + " is not for this app key");
            }
            config = json;
        } finally {
            // Closing in finally releases the asset stream even when reading, parsing or the key
            // check fails.
            in.close();
        }
    }

    @Override
    public JSONObject getConfig() {
        return config;
    }
}
