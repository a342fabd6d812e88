/*
 * Sends POST requests whose body is the Gson JSON of a request bean, and turns the UTF-8 JSON
 * reply into an instance of the given class. All senders share one Volley queue, which is created
 * when the first sender is constructed. Each sender has its own tag, so cancel drops only the
 * requests that sender added. A reply that fails to parse reaches the error listener as a
 * ParseError, never the success listener.
 */
package com.brimemex.onesdk.onesdkcore.net;

import android.content.Context;

import com.brimemex.android.volley.NetworkResponse;
import com.brimemex.android.volley.ParseError;
import com.brimemex.android.volley.Request;
import com.brimemex.android.volley.RequestQueue;
import com.brimemex.android.volley.Response;
import com.brimemex.android.volley.toolbox.HttpHeaderParser;
import com.brimemex.android.volley.toolbox.Volley;
import com.brimemex.google.gson.Gson;
import com.brimemex.onesdk.onesdkcore.bean.NewApiRequestCommon;
import com.brimemex.onesdk.onesdkcore.util.LogUtil;

import java.nio.charset.StandardCharsets;

/** Posts a OneSDK request as JSON and parses the JSON answer into the given class. */
public class RequestSender {
    private static final String TAG = "RequestSender";
    /**
     * Shared by every sender; it is set once inside the class lock in the constructor and never
     * replaced.
     */
    private static RequestQueue queue;
    private static final Gson GSON = new Gson();

    /**
     * A distinct identity object per sender, used only as the cancelAll key.
     */
    private final Object tag = new Object();

    public RequestSender(Context context) {
        // The check runs under the class lock, so constructors racing on different threads still
        // create a single queue.
        synchronized (RequestSender.class) {
            if (queue == null) {
                queue = Volley.newRequestQueue(context.getApplicationContext() != null ? context.getApplicationContext() : context);
            }
        }
    }

    /**
     * Returns at once; the outcome comes later through the listener or the error listener. The
     * request JSON also goes to the debug log.
     */
    public <T> void send(String url, NewApiRequestCommon body, final Class<T> responseClass,
                         Response.Listener<T> listener, Response.ErrorListener errorListener) {
        final String json = GSON.toJson(body);
        LogUtil.d(TAG, "send " + url + " " + json);
        Request<T> request = new JsonBodyRequest<>(url, json, responseClass, listener, errorListener);
        request.setTag(tag);
        queue.add(request);
    }

    /**
     * Requests added by other senders keep running.
     */
    public void cancel() {
        if (queue != null) {
            queue.cancelAll(tag);
        }
    }

    /**
     * Holds the JSON text and writes it as the request body; the reply is decoded with the shared
     * Gson into responseClass.
     */
    private static final class JsonBodyRequest<T> extends Request<T> {
        private final String body;
        private final Class<T> responseClass;
        private final Response.Listener<T> listener;

        JsonBodyRequest(String url, String body, Class<T> responseClass, Response.Listener<T> listener,
                        Response.ErrorListener errorListener) {
            super(Method.POST, url, errorListener);
            this.body = body;
            this.responseClass = responseClass;
            this.listener = listener;
        }

        @Override
        public String getBodyContentType() {
            return "application/json; charset=utf-8";
        }

        @Override
        public byte[] getBody() {
            return body.getBytes(StandardCharsets.UTF_8);
        }

        @Override
        protected Response<T> parseNetworkResponse(NetworkResponse response) {
            try {
                String text = new String(response.data, StandardCharsets.UTF_8);
                LogUtil.d(TAG, "response " + getUrl() + " " + text);
                // The cache entry comes from the reply's headers, so Volley's normal cache rules
                // apply to it.
                return Response.success(GSON.fromJson(text, responseClass), HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                // Any exception while decoding or mapping is reported as a ParseError, which
                // Volley hands to the error listener.
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(T response) {
            // With a null listener, success is silent; errors still go to the error listener given
            // to the Request constructor.
            if (listener != null) {
                listener.onResponse(response);
            }
        }
    }
}
