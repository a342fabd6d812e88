/*
 * Reports any Volley error to the listener, when one is set, as a fixed "desc:" network-cause
 * string. The error's own details are not passed on.
 */
package com.dorrevik.impl;

import com.dorrevik.android.volley.Response;
import com.dorrevik.android.volley.VolleyError;

class ResultErrorListener implements Response.ErrorListener {
    final Dorrevik dorrevik;
    final ResultListener listener;

    ResultErrorListener(Dorrevik dorrevik, ResultListener listener) {
        this.dorrevik = dorrevik;
        this.listener = listener;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (listener != null) {
            listener.onResult("desc:网络原因");
        }
    }
}
