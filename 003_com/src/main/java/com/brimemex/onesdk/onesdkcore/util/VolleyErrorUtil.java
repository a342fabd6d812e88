/*
 * Maps a Volley error to a small code: 0 for null, 1 to 6 for the known subclasses, and 9 for any
 * other error.
 */
package com.brimemex.onesdk.onesdkcore.util;

import com.brimemex.android.volley.AuthFailureError;
import com.brimemex.android.volley.NetworkError;
import com.brimemex.android.volley.NoConnectionError;
import com.brimemex.android.volley.ParseError;
import com.brimemex.android.volley.ServerError;
import com.brimemex.android.volley.TimeoutError;
import com.brimemex.android.volley.VolleyError;

/** A number for each kind of Volley failure, for the logs. */
public final class VolleyErrorUtil {
    private VolleyErrorUtil() {
    }

    public static int getErrorCode(VolleyError error) {
        if (error == null) return 0;
        if (error instanceof TimeoutError) return 1;
        // In Volley, NoConnectionError is a subclass of NetworkError, so it must be tested first.
        // Moving the NetworkError check above it would turn code 2 into 5.
        if (error instanceof NoConnectionError) return 2;
        if (error instanceof AuthFailureError) return 3;
        if (error instanceof ServerError) return 4;
        if (error instanceof NetworkError) return 5;
        if (error instanceof ParseError) return 6;
        return 9;
    }
}
