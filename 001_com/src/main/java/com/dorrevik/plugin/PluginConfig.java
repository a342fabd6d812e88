package com.dorrevik.plugin;

import java.util.Map;

/** One entry of the ngml_config.json asset: a plug-in's name and its parameters (app_id, app_key, channel ...). */
public class PluginConfig {
    private String name;
    private Map<String, String> params;

    public String getName() {
        return name;
    }

    public Map<String, String> getParams() {
        return params;
    }
}
