/*
 * Sends one HTTP request described by a Request2 through HttpURLConnection and delivers the
 * outcome asynchronously. enqueue hands executeRequest to the executor from NetConfig, so the
 * network work runs off the caller's thread. Every result, whether success, error status or
 * exception, is posted through the config's main Handler, so callbacks run on that Handler's
 * thread. Each instance holds only one config and one request, and each enqueue opens a fresh
 * connection.
 */
package com.tortatix.vipimsdk.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpCallImpl implements Call2 {
    private NetConfig config;
    private Request2 request;

    HttpCallImpl(NetConfig config, Request2 request) {
        this.config = config;
        this.request = request;
    }

    public static Call2 create(NetConfig config, Request2 request) {
        return new HttpCallImpl(config, request);
    }

    /**
     * 在主线程里执行Runnable
     *
     * @param runnable
     */
    private void postToMain(Runnable runnable) {
        config.getMainHandler().post(runnable);
    }

    /**
     * 请求
     *
     * @param callback
     */
    private void executeRequest(ResponseCallback callback) {
        HttpURLConnection conn = null;
        InputStream inputStream = null;

        try {
            URL url = new URL(request.getUrl());

            conn = (HttpURLConnection) url.openConnection();
            // Allow Inputs
            conn.setDoInput(true);
            // Allow Outputs
            if (HttpMethod.permitsOutput(request.method))
                conn.setDoOutput(true);

            // 添加头信息
            for (int i = 0; i < request.headers.names().size(); i++) {
                // addRequestProperty appends rather than replaces, so repeated header names in the
                // request are all sent.
                conn.addRequestProperty(request.headers.name(i), request.headers.value(i));
            }

            RequestBody body = request.body;
            // 设置Content-Type
            if (body != null) {
                // Content-Type is set with setRequestProperty after the custom headers, so the
                // body's media type replaces any Content-Type given in the headers; a body with a
                // null contentType leaves the headers' value in place.
                if (body.contentType() != null)
                    conn.setRequestProperty("Content-Type", request.body.contentType().toString());
            }

            // 是否使用缓存
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setUseCaches(false);
            conn.setConnectTimeout(config.getConnectTimeout());
            conn.setReadTimeout(config.getReadTimeout());
            // 请求类型
            conn.setRequestMethod(request.method);

            // The request properties, timeouts and method must all be set before connect, since
            // HttpURLConnection rejects changes to them once connected.
            conn.connect();

            // 写入请求体
            if (HttpMethod.permitsBody(request.method) && request.body != null) {
                // The body is written only when the method permits one and a body exists; the
                // finally block closes the stream even if writeTo throws, and that exception then
                // reaches the outer catch and is reported as a failure.
                OutputStream os = null;
                try {
                    os = conn.getOutputStream();
                    request.body.writeTo(os);
                    os.flush();
                } finally {
                    HttpUtils.closeQuietly(os);
                }
            }

            // getResponseCode blocks until the status line arrives, bounded by the read timeout
            // from NetConfig.
            final int responseCode = conn.getResponseCode();
            final String responseMessage = conn.getResponseMessage();

            // Only 2xx codes count as success; any other code, e.g. 404, is reported as an
            // IOException with a message such as "code:404 message:Not Found".
            if (responseCode >= 200 && responseCode < 300) {
                try {
                    inputStream = conn.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, HttpUtils.UTF8));
                    String line = "";
                    final StringBuilder builder = new StringBuilder();
                    // readLine drops line terminators and lines are appended with no separator, so
                    // a body of "a\nb" reaches onSuccess as "ab".
                    while ((line = br.readLine()) != null) {
                        builder.append(line);
                    }
                    // The whole body is read on the worker thread before posting, so the callback
                    // receives a complete String.
                    postToMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(builder.toString());
                        }
                    });
                } finally {
                    HttpUtils.closeQuietly(inputStream);
                }
            } else {
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(new IOException(String.format("code:%s message:%s", responseCode, responseMessage)));
                    }
                });

            }
        } catch (final Exception e) {
            // Any exception from building the URL, connecting, writing or reading ends up here and
            // is passed unchanged to onFailure on the main Handler.
            e.printStackTrace();
            postToMain(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(e);
                }
            });

        } finally {
            // disconnect runs on every path, after any response stream has been closed.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    public void enqueue(final ResponseCallback callback) {
        // Each call submits a new task, so how several requests overlap or are ordered depends on
        // the executor NetConfig supplies.
        config.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                executeRequest(callback);
            }
        });
    }
}
