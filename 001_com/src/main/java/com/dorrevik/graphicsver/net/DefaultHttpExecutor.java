/*
 * Runs each request on a cached thread pool. The parameters are URL-form-encoded and sent as a
 * query string for GET or as the body for POST. A 200 response is read as UTF-8 text, and the
 * outcome is posted to the main thread. The callback gets onSuccess only with a non-empty body,
 * and every other outcome goes to onFailure with a code and a message.
 */
package com.dorrevik.graphicsver.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dorrevik.graphicsver.util.LogUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends a form request (POST, or GET with the parameters in the query) on a background thread and
 * reports on the main thread. A status other than 200, an empty body or an exception is a failure.
 */
public class DefaultHttpExecutor implements IHttpExecutor {
    private static final String TAG = "gvHttp";
    private static final int TIMEOUT = 15000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A cached pool runs each request on an idle or new thread, so concurrent requests do not
     * queue behind each other.
     */
    private final ExecutorService executorService = Executors.newCachedThreadPool();

    @Override
    public void performRequest(final int requestType, final String url, final Map<String, String> params, final Map<String, String> headers, final IHttpCallback callback) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                int code;
                String body = null;
                String error = null;
                HttpURLConnection con = null;
                try {
                    String form = encode(params);
                    boolean get = requestType == GET;
                    con = (HttpURLConnection) new URL(get && form.length() > 0 ? url + (url.contains("?") ? "&" : "?") + form : url).openConnection();
                    con.setConnectTimeout(TIMEOUT);
                    con.setReadTimeout(TIMEOUT);
                    con.setRequestMethod(get ? "GET" : "POST");
                    if (headers != null) {
                        for (Map.Entry<String, String> h : headers.entrySet()) {
                            con.setRequestProperty(h.getKey(), h.getValue());
                        }
                    }
                    if (!get) {
                        con.setDoOutput(true);
                        con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        DataOutputStream out = new DataOutputStream(con.getOutputStream());
                        try {
                            // writeBytes keeps only the low byte of each char. The form is
                            // URL-encoded and therefore ASCII, so nothing is lost.
                            out.writeBytes(form);
                        } finally {
                            out.close();
                        }
                    }
                    code = con.getResponseCode();
                    if (code == 200) {
                        // readLine drops line breaks, so a multi-line body arrives joined into one
                        // line.
                        BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
                        StringBuilder sb = new StringBuilder();
                        String line;
                        try {
                            while ((line = reader.readLine()) != null) {
                                sb.append(line);
                            }
                        } finally {
                            reader.close();
                        }
                        body = sb.toString();
                    } else {
                        // A non-200 status leaves the body null, and that status becomes the
                        // failure code, e.g. 404 with the message "http 404".
                        error = "http " + code;
                    }
                } catch (Exception e) {
                    // Any exception, including a timeout after 15 s or an encoding error, is
                    // reported as code 500 with the exception text.
                    code = 500;
                    error = e.toString();
                } finally {
                    if (con != null) {
                        // Runs in finally, so the connection is released on success and on failure
                        // alike.
                        con.disconnect();
                    }
                }
                LogUtil.d(TAG, url + " -> " + (body != null ? body : error));
                final int finalCode = code;
                final String finalBody = body;
                final String finalError = error;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The request still runs when the callback is null, but its result is
                        // dropped.
                        if (callback == null) {
                            return;
                        }
                        if (!TextUtils.isEmpty(finalBody)) {
                            callback.onSuccess(finalBody);
                        } else {
                            // A 200 with an empty body is reported as 500 "empty response", so a
                            // failure never carries code 200.
                            callback.onFailure(finalCode == 200 ? 500 : finalCode, finalError == null ? "empty response" : finalError);
                        }
                    }
                });
            }
        });
    }

    /**
     * Returns "" for null params. Keys are always encoded, and a null value gives "key=" with
     * nothing after it. Pairs follow the map's iteration order, which is insertion order for a
     * LinkedHashMap.
     */
    private static String encode(Map<String, String> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=');
            if (e.getValue() != null) {
                sb.append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }
}
