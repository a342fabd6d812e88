/*
 * Stand-in for the obfuscated NoHttp (com.a.a, not served by any registry): its String request.
 * d(json) sets a JSON body, a(name, value) adds a header.
 */
package com.a.a.f;

import com.a.a.q;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class d {
    private final String url;
    private final q method;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private String body;
    private String contentType = "application/json; charset=utf-8";
    private volatile boolean canceled;

    public d(String url, q method) {
        this.url = url;
        this.method = method;
    }

    /** Sets the request body to this JSON text. */
    public void d(String json) {
        this.body = json;
        this.contentType = "application/json; charset=utf-8";
    }

    /** Adds a header; a null value is not sent. */
    public void a(String name, String value) {
        if (name != null && value != null) {
            headers.put(name, value);
        }
    }

    public String url() {
        return url;
    }

    public q method() {
        return method;
    }

    public Map<String, String> headers() {
        return headers;
    }

    public byte[] body() {
        return body == null ? null : body.getBytes(StandardCharsets.UTF_8);
    }

    public String contentType() {
        return contentType;
    }

    public String cacheKey() {
        return method + " " + url + " " + (body == null ? "" : body);
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
