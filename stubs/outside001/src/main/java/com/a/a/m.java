/*
 * Stand-in for the obfuscated NoHttp (com.a.a, not served by any registry): its
 * URLConnectionNetworkExecutor. It sends one request over HttpURLConnection, keeps cookies in the
 * cookie store and bodies in the cache store when those are enabled, and maps failures to the
 * library's exceptions (e.h unknown host, e.f timeout, e.g bad URL, e.a_2 network, e.b no cache).
 */
package com.a.a;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class m {

    /** Returns the response body as text; a status other than 2xx is a network error. */
    String execute(com.a.a.f.d request, g_2 config) throws Exception {
        int tries = config.retry + 1;
        Exception last = null;
        for (int i = 0; i < tries; i++) {
            try {
                String body = once(request, config);
                config.cacheStore.put(request.cacheKey(), body);
                return body;
            } catch (com.a.a.e.g e) {
                // A malformed URL fails at once, with no retry and no look in the cache.
                throw e;
            } catch (Exception e) {
                last = e;
            }
        }
        String cached = config.cacheStore.get(request.cacheKey());
        if (cached != null) {
            return cached;
        }
        // Only a network error with no cached body becomes the no-cache error; a timeout or
        // unknown host is rethrown as it is.
        if (config.cacheStore.a() && last instanceof com.a.a.e.a_2) {
            throw new com.a.a.e.b("no cache for " + request.url() + " after: " + last.getMessage());
        }
        throw last;
    }

    private String once(com.a.a.f.d request, g_2 config) throws Exception {
        URL url;
        try {
            url = new URL(request.url());
        } catch (MalformedURLException e) {
            throw new com.a.a.e.g(e.getMessage());
        }
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(config.connectTimeout);
            con.setReadTimeout(config.readTimeout);
            con.setRequestMethod(request.method().name());
            for (Map.Entry<String, String> h : request.headers().entrySet()) {
                con.setRequestProperty(h.getKey(), h.getValue());
            }
            URI uri = url.toURI();
            String cookie = config.cookieStore.cookieHeader(uri);
            if (cookie != null) {
                con.setRequestProperty("Cookie", cookie);
            }
            byte[] body = request.body();
            if (body != null && request.method().allowsBody()) {
                con.setDoOutput(true);
                con.setRequestProperty("Content-Type", request.contentType());
                OutputStream out = con.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = con.getResponseCode();
            config.cookieStore.save(uri, con.getHeaderFields());
            // Cookies are saved even from a non-2xx reply, which then fails as a network error and
            // is tried again.
            if (code < 200 || code >= 300) {
                throw new com.a.a.e.a_2("HTTP " + code + " from " + request.url());
            }
            return read(con.getInputStream());
        } catch (UnknownHostException e) {
            throw new com.a.a.e.h(e.getMessage());
        } catch (SocketTimeoutException e) {
            throw new com.a.a.e.f(e.getMessage());
        } catch (com.a.a.e.a_2 e) {
            throw e;
        } catch (IOException e) {
            throw new com.a.a.e.a_2(e.toString());
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

}
