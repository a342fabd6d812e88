/*
 * A lazily created singleton runs every request. getRequest and toLogin escape the query and hand
 * the work to one shared cached thread pool. send opens the connection, reads the reply and posts
 * the outcome through one main-looper handler. A reply of exactly 200 goes to onSuccess as the raw
 * body. Anything else, including an IOException, goes to onFail as the JSON built by error.
 */
package com.u8.control;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the SDK's requests to the YD servers. The query is the caller's "k=v&k=v" text, its values
 * already URL-encoded where the caller chose to; characters a URL may not carry (quotes, braces,
 * spaces of raw JSON values) are percent-encoded here, while existing %XX escapes, '&', '=' and
 * '+' are kept. The work runs off the main thread; the callback runs on the main thread.
 */
public class ControlModel {
    /**
     * Used for both connecting and reading, so a stalled server ends as an IOException, and so as
     * onFail with status -1.
     */
    private static final int TIMEOUT_MS = 15000;
    private static ControlModel instance;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ControlModel() {
    }

    /**
     * Synchronized so two threads asking at first use cannot create two instances, each with its
     * own thread pool.
     */
    public static synchronized ControlModel getInstance() {
        if (instance == null) {
            instance = new ControlModel();
        }
        return instance;
    }

    /** GET url?query. */
    public void getRequest(final String url, final String query, final RequestCallback callback) {
        String q = escape(query);
        // The query is joined with '&' when the url already has one, e.g. "h/a?x=1" and "b=2" give
        // "h/a?x=1&b=2"; a null or empty query leaves the url unchanged.
        final String full = q.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + q;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                send("GET", full, null, callback);
            }
        });
    }

    /** POST of the query as a form body to url (the login report). */
    public void toLogin(final String url, final String query, final RequestCallback callback) {
        final String body = escape(query);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                send("POST", url, body, callback);
            }
        });
    }

    private void send(String method, String url, String body, final RequestCallback callback) {
        int status = -1;
        String text;
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            status = conn.getResponseCode();
            // For a status of 400 or above, the body is on the error stream, because
            // getInputStream throws for such statuses; a null error stream gives an empty text.
            InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
            text = in == null ? "" : readAll(in);
            conn.disconnect();
        } catch (IOException e) {
            status = -1;
            text = String.valueOf(e.getMessage());
        }
        // Only 200 counts as success; a 201 or 204 reply reaches onFail wrapped by error.
        final boolean ok = status == HttpURLConnection.HTTP_OK;
        final String result = ok ? text : error(status, text);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The request is still sent when callback is null; only its result is dropped.
                if (callback == null) {
                    return;
                }
                if (ok) {
                    callback.onSuccess(result);
                } else {
                    callback.onFail(result);
                }
            }
        });
    }

    private static String error(int status, String message) {
        JSONObject obj = new JSONObject();
        try {
            // For example, error(-1, "timeout") gives {"statusCode":-1,"message":"timeout"}.
            obj.put("statusCode", status);
            obj.put("message", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        // The bytes are decoded once at the end, so a multi-byte UTF-8 character split across two
        // 4096-byte reads still comes out whole.
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Percent-encodes the UTF-8 bytes of every character outside the unreserved set and "%&=+". */
    static String escape(String query) {
        if (query == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // Works on UTF-8 bytes, so a non-ASCII character becomes several escapes, e.g. "三" becomes
        // "%E4%B8%89".
        for (byte b : query.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            // Kept as is: letters, digits and "-._~%&=+*", so "a%20b" passes unchanged. Anything
            // else is escaped, e.g. space becomes %20, '{' becomes %7B and '"' becomes %22.
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
                    || "-._~%&=+*".indexOf(c) >= 0) {
                sb.append((char) c);
            } else {
                sb.append('%').append(String.format("%02X", c));
            }
        }
        return sb.toString();
    }
}
