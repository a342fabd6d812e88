package com.dorrevik.android.volley.toolbox;

import android.support.annotation.Nullable;

import com.dorrevik.android.volley.NetworkResponse;
import com.dorrevik.android.volley.Request;
import com.dorrevik.android.volley.Response;

import java.io.UnsupportedEncodingException;

public class StringRequest extends Request<String> {
    @Nullable
    private Response.Listener<String> mListener;
    /**
     * Guards mListener so that cancel() and deliverResponse() never see it half-updated.
     */
    private final Object mLock = new Object();

    public StringRequest(int method, String url, Response.Listener<String> listener, @Nullable Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mListener = listener;
    }

    public StringRequest(String url, Response.Listener<String> listener, @Nullable Response.ErrorListener errorListener) {
        // Passes method 0 to the full constructor.
        this(0, url, listener, errorListener);
    }

    public void cancel() {
        super.cancel();
        Object obj = this.mLock;
        synchronized (obj) {
            this.mListener = null;
        }
    }

    /**
     * The listener is read under the lock but called outside it. Once cancel() clears it, no
     * response is delivered.
     */
    protected void deliverResponse(String response) {
        Response.Listener<String> listener;
        Object obj = this.mLock;
        synchronized (obj) {
            listener = this.mListener;
        }
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }
}
