package com.dorrevik.antiaddiction.net;

import android.text.TextUtils;

import io.dgames.oversea.security.DgamesCodecUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One API call: the full URL and its signed parameters. getEncryptParams gives what goes on the
 * wire: the same keys, each value encrypted with DgamesCodecUtil (version 1; a null value is sent
 * as "").
 */
public class ApiEntity {
    public final String url;
    public final Map<String, String> params;

    public ApiEntity(String url, Map<String, String> params) {
        this.url = url;
        this.params = params;
    }

    public Map<String, String> getEncryptParams() {
        Map<String, String> encrypted = new LinkedHashMap<String, String>();
        if (params == null) {
            return encrypted;
        }
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String value = entry.getValue();
            encrypted.put(entry.getKey(), TextUtils.isEmpty(value) ? "" : DgamesCodecUtil.encrypt(1, value));
        }
        return encrypted;
    }
}
