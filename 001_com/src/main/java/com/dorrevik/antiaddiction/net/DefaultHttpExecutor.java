/*
 * Each call takes two hops: httpPost runs on a pooled background thread, then its result is posted
 * to the main looper, where the callback receives it. httpPost returns null for every failure
 * (exception, non-200 status), so the main-thread step only has to tell an empty result from a
 * non-empty one. Each header and parameter reaches the wire unchanged apart from form encoding.
 */
package com.dorrevik.antiaddiction.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dorrevik.antiaddiction.util.LogUtil;

import io.dgames.oversea.security.DgamesCodecUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Used when the game sets no executor: a form POST (whatever the request type) on a background
 * thread, the reply body decrypted with DgamesCodecUtil and handed to the callback on the main
 * thread. A failed request, a status other than 200 or an empty body is reported as 500.
 */
public class DefaultHttpExecutor implements IHttpExecutor {
    private static final String TAG = "daaHttp";
    /**
     * Milliseconds, used for both the connect and the read timeout.
     */
    private static final int TIMEOUT = 15000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A cached pool starts a thread when none is idle, so requests running at the same time do not
     * wait for each other.
     */
    private final ExecutorService executorService = Executors.newCachedThreadPool();

    @Override
    public void performRequest(int requestType, final String url, final Map<String, String> headers, final Map<String, String> params, final IHttpCallback callback) {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                final String response = httpPost(url, headers, params);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // With a null callback the request still runs and its result is dropped.
                        if (callback == null) {
                            return;
                        }
                        // Null and "" both count as failure: a non-200 status, an exception, or a
                        // body that decrypts to nothing all arrive as 500.
                        if (TextUtils.isEmpty(response)) {
                            callback.onFailure(500, "error response");
                        } else {
                            callback.onSuccess(response);
                        }
                    }
                });
            }
        });
    }

    private static String httpPost(String urlStr, Map<String, String> headers, Map<String, String> params) {
        HttpURLConnection con = null;
        try {
            // The body is encoded before the connection opens, so an encoding error goes to the
            // same catch without opening anything.
            String body = params == null ? "" : formEncode(params);
            con = (HttpURLConnection) new URL(urlStr).openConnection();
            con.setConnectTimeout(TIMEOUT);
            con.setReadTimeout(TIMEOUT);
            con.setDoInput(true);
            con.setDoOutput(true);
            con.setRequestMethod("POST");
            // The game's headers are set after these two, so a header with the same name, such as
            // Content-Type, replaces the default.
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            con.setRequestProperty("Charset", "utf-8");
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    con.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // writeBytes keeps only the low byte of each char; the body from formEncode is all
            // ASCII after URL encoding, so no data is lost.
            DataOutputStream out = new DataOutputStream(con.getOutputStream());
            out.writeBytes(body);
            out.flush();
            out.close();
            // Any status but 200, such as 201 or 204, counts as failure, and its body is not read.
            if (con.getResponseCode() != 200) {
                LogUtil.d(TAG, "post failed, code " + con.getResponseCode() + " " + urlStr);
                return null;
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine drops the line breaks, so a body on several lines is joined with no
            // separator before it is decrypted.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            reader.close();
            // Version 1, the same version ApiEntity uses when it encrypts the parameters.
            String result = DgamesCodecUtil.decrypt(1, sb.toString());
            LogUtil.d(TAG, urlStr + " -> " + result);
            return result;
        } catch (Exception e) {
            LogUtil.d(TAG, "post exception " + e);
            return null;
        } finally {
            // The finally block runs on success, on a non-200 status and on an exception alike.
            if (con != null) {
                con.disconnect();
            }
        }
    }

    /**
     * Example: {"a": "x y", "": "z", "b": null} gives "a=x+y&b=". The empty key is dropped and the
     * empty value leaves only "b=".
     */
    private static String formEncode(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (TextUtils.isEmpty(entry.getKey())) {
                continue;
            }
            // The '&' goes only before a pair that follows a kept one, so a skipped first entry
            // leaves no leading '&'.
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
            if (!TextUtils.isEmpty(entry.getValue())) {
                sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }
}
