/*
 * Reports a failed user-info request as FAIL, with an InnerUserInfo holding only the Volley error
 * message, or "" when no error object arrives.
 */
package com.dorrevik.impl;

import com.dorrevik.android.volley.Response;
import com.dorrevik.android.volley.VolleyError;

class UserInfoErrorListener implements Response.ErrorListener {
    final Dorrevik dorrevik;
    final CallbackListener listener;

    UserInfoErrorListener(Dorrevik dorrevik, CallbackListener listener) {
        this.dorrevik = dorrevik;
        this.listener = listener;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        String msg = "";
        if (error != null) {
            msg = error.getMessage();
        }
        listener.callback(CallbackStatus.FAIL, new InnerUserInfo(msg));
    }
}
