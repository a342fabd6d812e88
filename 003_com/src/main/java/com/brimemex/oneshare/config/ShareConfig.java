package com.brimemex.oneshare.config;

import org.json.JSONObject;

/** The share platforms' keys, read from the app's share config file. */
public interface ShareConfig {
    void load(String configName) throws Exception;

    JSONObject getConfig();
}
