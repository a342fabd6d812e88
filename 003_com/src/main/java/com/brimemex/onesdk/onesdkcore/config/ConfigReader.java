/*
 * Loads the channel's JSON configuration from an asset once and hands each top-level section to
 * the subclass, which turns it into named Params. getConfig caches the parsed object under the
 * instance lock, so the three read*Params calls and direct callers share one parse. A missing
 * section is passed on as an empty object rather than null.
 */
package com.brimemex.onesdk.onesdkcore.config;

import android.content.Context;

import com.brimemex.onesdk.onesdkcore.param.Param;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Reads the channel configuration from the asset onesdk_config.json:
 * {"serverUrl": ..., "init": {...}, "login": {...}, "pay": {...}}. A channel's subclass turns each
 * section into its named Params.
 */
public abstract class ConfigReader {
    /**
     * Opened through the Context's AssetManager, so the file must be packaged among the app's
     * assets.
     */
    public static final String CONFIG_ASSET = "onesdk_config.json";

    protected final Context context;
    private JSONObject config;

    public ConfigReader(Context cxt) {
        this.context = cxt;
    }

    public abstract HashMap<String, Param> readChannelInitParams(JSONObject initJson) throws JSONException;

    public abstract HashMap<String, Param> readChannelLoginParams(JSONObject loginJson) throws JSONException;

    public abstract HashMap<String, Param> readChannelPayParams(JSONObject payJson) throws JSONException;

    /** The whole configuration file. */
    public synchronized JSONObject getConfig() throws IOException, JSONException {
        // Parses only on first use, and the lock stops two threads reading the asset at once. A
        // failed read or parse leaves config null, so the next call tries again.
        if (config == null) {
            InputStream in = context.getAssets().open(CONFIG_ASSET);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                // The whole file is decoded as UTF-8 text before parsing.
                config = new JSONObject(out.toString("UTF-8"));
            } finally {
                // Closed in finally, so a read or parse error does not leave the asset stream
                // open.
                in.close();
            }
        }
        return config;
    }

    public HashMap<String, Param> readInitParams() throws IOException, JSONException {
        return readChannelInitParams(section("init"));
    }

    public HashMap<String, Param> readLoginParams() throws IOException, JSONException {
        return readChannelLoginParams(section("login"));
    }

    public HashMap<String, Param> readPayParams() throws IOException, JSONException {
        return readChannelPayParams(section("pay"));
    }

    private JSONObject section(String name) throws IOException, JSONException {
        JSONObject s = getConfig().optJSONObject(name);
        // A missing or non-object section becomes {}, so subclass readers never receive null.
        return s != null ? s : new JSONObject();
    }
}
