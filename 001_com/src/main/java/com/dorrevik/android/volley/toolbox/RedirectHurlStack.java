/*
 * Turns off automatic redirects only for StringRequests that ask for a redirect error, and leaves
 * every other request as HurlStack handles it. The request is not passed to createConnection, so
 * executeRequest puts it in a thread-local first and createConnection reads it back on the same
 * thread.
 */
package com.dorrevik.android.volley.toolbox;

import com.dorrevik.android.volley.AuthFailureError;
import com.dorrevik.android.volley.Request;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * A HurlStack that does not follow redirects for a StringRequest that asked for redirect errors, so
 * its 3xx answer reaches StringRequest.parseNetworkError.
 */
public class RedirectHurlStack extends HurlStack {
    /**
     * Holds the request being run on this thread, and only while executeRequest is running.
     */
    private final ThreadLocal<Request<?>> current = new ThreadLocal<>();

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError {
        // Set before the super call, because HurlStack opens its connection through
        // createConnection inside that call.
        current.set(request);
        try {
            return super.executeRequest(request, additionalHeaders);
        } finally {
            // Removed in finally, even on an exception, so a pooled thread never carries an old
            // request into its next call.
            current.remove();
        }
    }

    @Override
    protected HttpURLConnection createConnection(URL url) throws IOException {
        HttpURLConnection connection = super.createConnection(url);
        // Null when createConnection is called outside executeRequest; that case keeps the default
        // redirect handling.
        Request<?> request = current.get();
        if (request instanceof StringRequest && ((StringRequest) request).shouldThrowRedirectError()) {
            connection.setInstanceFollowRedirects(false);
        }
        return connection;
    }
}
