/*
 * Fetches a URL and hands the body to a listener as text, decoded with the charset taken from the
 * response headers, with cache metadata parsed from the same headers. Cancelling clears the
 * listener under a lock so a late delivery is dropped. An opt-in flag turns an error response with
 * a 3xx status and a Location header into a RedirectError.
 */
package com.dorrevik.android.volley.toolbox;

import android.support.annotation.Nullable;

import com.dorrevik.android.volley.NetworkResponse;
import com.dorrevik.android.volley.RedirectError;
import com.dorrevik.android.volley.Request;
import com.dorrevik.android.volley.Response;
import com.dorrevik.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;

public class StringRequest extends Request<String> {
    @Nullable
    private Response.Listener<String> mListener;
    /**
     * Guards mListener; cancel and deliverResponse read or write it only inside this lock.
     */
    private final Object mLock = new Object();
    private boolean mShouldThrowRedirectError;

    public StringRequest(int method, String url, Response.Listener<String> listener, @Nullable Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
    }

    public StringRequest(String url, Response.Listener<String> listener, @Nullable Response.ErrorListener errorListener) {
        this(Method.GET, url, listener, errorListener);
    }

    public void cancel() {
        super.cancel();
        synchronized (this.mLock) {
            // With the listener gone, a response parsed before the cancel is discarded in
            // deliverResponse instead of reaching a caller that gave up.
            this.mListener = null;
        }
    }

    protected void deliverResponse(String response) {
        Response.Listener<String> listener;
        // The listener is copied under the lock and called outside it, so the callback never runs
        // while holding mLock, and a concurrent cancel cannot null it between the check and the
        // call.
        synchronized (this.mLock) {
            listener = this.mListener;
        }
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            // If the runtime does not support the header charset, the catch decodes with the
            // platform default charset instead.
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        // The cache entry comes from the response headers, so the string result follows the same
        // HTTP caching rules as any other response.
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    /**
     * When set, a 3xx answer is not followed (RedirectHurlStack) but delivered to the error listener
     * as a RedirectError carrying its Location.
     */
    public void setShouldThrowRedirectError(boolean shouldThrow) {
        this.mShouldThrowRedirectError = shouldThrow;
    }

    public boolean shouldThrowRedirectError() {
        return mShouldThrowRedirectError;
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError error) {
        NetworkResponse response = error.networkResponse;
        // Example: with the flag on, a 302 with a Location header becomes a RedirectError; a 302
        // without Location, a 404, or the flag off returns the original error unchanged.
        if (mShouldThrowRedirectError && response != null && response.statusCode >= 300 && response.statusCode < 400
                && response.headers != null && response.headers.get("Location") != null) {
            return new RedirectError(response, response.headers.get("Location"));
        }
        return error;
    }
}
