/*
 * Stand-in for the obfuscated NoHttp (com.a.a, not served by any registry): its DBCacheStore, kept in
 * memory here. When enabled, a request that fails after its retries answers with the last body read
 * for the same request; a(false) turns it off.
 */
package com.a.a.b;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class d {
    private final Map<String, String> bodies = new HashMap<String, String>();
    private boolean enable = true;

    public d(Context context) {
    }

    public d a(boolean enable) {
        this.enable = enable;
        return this;
    }

    public boolean a() {
        return enable;
    }

    public synchronized void put(String key, String body) {
        if (enable && body != null) {
            bodies.put(key, body);
        }
    }

    public synchronized String get(String key) {
        return enable ? bodies.get(key) : null;
    }
}
