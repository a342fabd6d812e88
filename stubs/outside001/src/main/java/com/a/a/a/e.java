/*
 * Stand-in for the obfuscated NoHttp (com.a.a, not served by any registry): its DBCookieStore, kept in
 * memory here. a(false) turns it off, and then no cookie is kept or sent.
 */
package com.a.a.a;

import android.content.Context;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class e {
    private final CookieManager manager = new CookieManager(null, CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    private boolean enable = true;

    public e(Context context) {
    }

    public e a(boolean enable) {
        this.enable = enable;
        return this;
    }

    public String cookieHeader(URI uri) throws IOException {
        if (!enable) {
            return null;
        }
        List<String> values = manager.get(uri, Collections.<String, List<String>>emptyMap()).get("Cookie");
        if (values == null || values.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String v : values) {
            if (sb.length() > 0) sb.append("; ");
            sb.append(v);
        }
        return sb.toString();
    }

    public void save(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
        if (enable && responseHeaders != null) {
            manager.put(uri, responseHeaders);
        }
    }
}
