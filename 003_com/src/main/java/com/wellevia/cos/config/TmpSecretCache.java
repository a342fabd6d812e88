/*
 * Second per-key store of CosConfig, filled only by the synchronous CosHelper.requestTmpSecret.
 * The map is both a synchronizedMap and written under this object's lock. Because the map is
 * public, readers go to it directly.
 */
package com.wellevia.cos.config;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class TmpSecretCache {
    private static final TmpSecretCache instance = new TmpSecretCache();
    public Map<String, CosConfig> tmpSecrets = Collections.synchronizedMap(new HashMap<>());

    private TmpSecretCache() {
    }

    public static TmpSecretCache getInstance() {
        return instance;
    }

    public final synchronized void putConfig(String secretId, CosConfig config) {
        if (config != null) {
            tmpSecrets.put(secretId, config);
            com.wellevia.qcloud.a.c.d.a(config.currentTime, new Date());
        }

    }
}
