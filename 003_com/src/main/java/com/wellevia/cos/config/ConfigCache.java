/*
 * Keeps the latest CosConfig for each key. CosHelper fills it after fetching a temporary secret,
 * and CosServiceFactory re-stores the config when it builds a service. currentBusinessType is a
 * separate public field, set by the asynchronous secret callback and not covered by the lock.
 */
package com.wellevia.cos.config;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Singleton map from unique ID to CosConfig, read by CosServiceFactory. Reads and writes are
 * synchronized.
 */
public final class ConfigCache {
    private static final ConfigCache instance = new ConfigCache();
    public String currentBusinessType;
    private Map<String, CosConfig> configs = new HashMap<>();

    private ConfigCache() {
    }

    public static ConfigCache getInstance() {
        return instance;
    }

    public final synchronized CosConfig getConfig(String secretId) {
        return configs.get(secretId);
    }

    /**
     * A null config is ignored, so it never clears an entry. Putting an existing key replaces the
     * old config.
     */
    public final synchronized void putConfig(String secretId, CosConfig config) {
        if (config != null) {
            configs.put(secretId, config);
            // Runs only for a non-null config and passes it the server's currentTime together with
            // the current Date.
            com.wellevia.qcloud.a.c.d.a(config.currentTime, new Date());
        }

    }
}
