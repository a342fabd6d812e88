package com.dorrevik.android.volley;

/** A 3xx answer that was not followed: getRedirectUrl() is its Location. */
public class RedirectError extends VolleyError {
    private final String redirectUrl;

    public RedirectError(NetworkResponse response, String redirectUrl) {
        super(response);
        this.redirectUrl = redirectUrl;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }
}
