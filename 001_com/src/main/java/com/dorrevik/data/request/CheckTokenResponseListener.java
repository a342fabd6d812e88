/*
 * Wraps another response listener and forwards each response to it unchanged, keeping the request
 * URL so ignoreTokenError can test it.
 */
package com.dorrevik.data.request;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.dorrevik.android.volley.Response;

final class CheckTokenResponseListener<T> implements Response.Listener<T> {
	private static final int CODE_TOKEN_ERROR = 2002;

	private String url;
	@NonNull
	private final Response.Listener<T> orig;

	public CheckTokenResponseListener(String url, @NonNull Response.Listener<T> orig) {
		this.url = url;
		this.orig = orig;
	}

	@Override
	public void onResponse(T response) {
		orig.onResponse(response);
	}

	/**
	 * True only for a non-empty URL containing the logout path; a null or empty URL gives false.
	 */
	private boolean ignoreTokenError() {
		if (TextUtils.isEmpty(url)) {
			return false;
		}

		if (url.contains("api/user/logout")) {
			return true;
		}
		return false;
	}
}
