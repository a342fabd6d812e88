package com.dorrevik.device.oaid;

import java.util.HashMap;
import java.util.Map;

/** A signed request of ApiHelper: its url and its parameters. */
class ApiEntity {
    public final String url;
    private final Map<String, String> params;

    public ApiEntity(String url, Map<String, String> params) {
        this.url = url;
        this.params = params;
    }

    /** The parameters as sent: each value through CodecUtil.encrypt. */
    public Map<String, String> getEncryptParams() {
        Map<String, String> encrypted = new HashMap<>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            encrypted.put(e.getKey(), CodecUtil.encrypt(e.getValue()));
        }
        return encrypted;
    }
}
