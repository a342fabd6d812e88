/*
 * Volley request that sends form parameters and parses the reply with Gson into a caller-given
 * Type. For URLs on the fixed host list or the SDK hosts it encrypts parameters and decrypts
 * replies through DatabaseUtil. The constructor decides this once, merges POST query parameters
 * into mParams and builds the encrypted body immediately, so later changes to mParams reach the
 * GET URL and cache key but not an encrypted body.
 */
package com.dorrevik.data.request;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.dorrevik.android.volley.AuthFailureError;
import com.dorrevik.android.volley.NetworkResponse;
import com.dorrevik.android.volley.ParseError;
import com.dorrevik.android.volley.Request;
import com.dorrevik.android.volley.Response;
import com.dorrevik.android.volley.toolbox.HttpHeaderParser;
import com.dorrevik.data.UriHelper;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.util.LogUtil;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class GsonRequest<T> extends BaseGsonRequest<T> {
	private Response.Listener<T> mResponseListener;
	private Type mType;
	private boolean useEncrypt;
	private Map<String, String> mEncryptParams;

	/**
	 * The host must equal a list entry exactly, so a subdomain does not match, or be the API / pay
	 * host of the settings (UriHelper); any exception gives false.
	 */
	private boolean shouldUseEncrypt(String url) {
		try {
			Uri uri = Uri.parse(url);
			String host = uri.getHost();
			String[] enableList = {
					"ngsdk.example",
					"zngsdk.example",
					"paysrv.example",
					"zpaysrv.example",
					"dut1.example",
					"dut1-alt.example",
					"203.0.113.10"
			};
			return Arrays.asList(enableList).contains(host) || UriHelper.isSdkHost(uri);
		} catch (Exception e) {
			return false;
		}
	}

	public GsonRequest(int method, String url, Response.Listener<T> listener,
                       Response.ErrorListener errorListener, Map<String, String> params, Type type) {
		super(method, url, params, errorListener);
		mType = type;
		// An existing CheckTokenResponseListener is kept as is, so it is never wrapped twice; a
		// null listener stays null and results are then dropped.
		if (listener instanceof CheckTokenResponseListener) {
			mResponseListener = listener;
		} else if(listener != null) {
			mResponseListener = new CheckTokenResponseListener<>(url, listener);
		} else {
			mResponseListener = null;
		}

		useEncrypt = shouldUseEncrypt(url);
		if (useEncrypt) {
			// POST: move the query parameters of the url into the body parameters
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Request.Method.POST == method) {
				Uri uri = Uri.parse(url);
				String query = uri.getQuery();
				if (!TextUtils.isEmpty(query)) {
					if (mParams == null) {
						mParams = new HashMap<>();
					}
					// Keys go into the caller's own map when one was passed, and a query value
					// overwrites a body value with the same key. A repeated query key adds only
					// its first value. This must run before makeEncryptParams, or the moved keys
					// would be missing from the encrypted body.
					Set<String> keys = uri.getQueryParameterNames();
					for (String key : keys) {
						mParams.put(key, uri.getQueryParameter(key));
					}
				}
			}
			mEncryptParams = makeEncryptParams();
		}

		if (LogUtil.isDebug()) {
			LogUtil.i("GsonRequest", "request: " + url);
		}
	}

	/**
	 * Joins mParams as URL-encoded key=value pairs, each followed by '&', then passes the string
	 * through DatabaseUtil.encryptBody and returns it as the single "data" parameter. For {a: "1",
	 * b: null} the plain string is "a=1&b=&", in the map's iteration order. A null or empty
	 * mParams returns null.
	 */
	private Map<String, String> makeEncryptParams() {
		if (mParams != null && !mParams.isEmpty()) {
			StringBuilder encodedParams = new StringBuilder();
			String encodeType = getParamsEncoding();
			try {
				for (Map.Entry<String, String> entry : mParams.entrySet()) {
					encodedParams.append(URLEncoder.encode(entry.getKey(), encodeType));
					encodedParams.append('=');
					String value = entry.getValue();
					if (TextUtils.isEmpty(value)) {
						value = "";
					}
					encodedParams.append(URLEncoder.encode(value, encodeType));
					encodedParams.append('&');
				}
			} catch (UnsupportedEncodingException uee) {
				throw new RuntimeException("Encoding not supported: " + encodeType, uee);
			}
			String encryptBody = DatabaseUtil.encryptBody(encodedParams.toString());
			Map<String, String> params = new HashMap<>();
			params.put("data", encryptBody);
			return params;
		}
		return null;
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		String jsonString;
		try {
			// Uses the charset named in the response headers, falling back to the platform default
			// if that name is unsupported.
			jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			jsonString = new String(response.data);
		}
		if (useEncrypt) {
			jsonString = DatabaseUtil.decryptBody(jsonString);
		}
		if (LogUtil.isDebug()) {
			LogUtil.i("GsonRequest", getUrl() + ", response=" + jsonString);
		}
		try {
			// Only JsonSyntaxException becomes a ParseError; a successful result carries the cache
			// entry built from the response headers.
			return Response.success(createGson().fromJson(jsonString, mType), HttpHeaderParser.parseCacheHeaders(response));
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		if(mResponseListener != null){
			mResponseListener.onResponse(response);
		}
	}

	@Override
	public String getUrl() {
		String url = super.getUrl();
		// Non-GET parameters travel in the body, so encryption only strips the query, which for
		// POST the constructor already copied into the body.
		if (Request.Method.GET != getMethod()) {
			if (useEncrypt) {
				Uri uri = Uri.parse(url);
				String query = uri.getQuery();
				if (!TextUtils.isEmpty(query)) {
					Uri.Builder newUriBuilder = uri.buildUpon();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						newUriBuilder = newUriBuilder.clearQuery();
					} else {
						newUriBuilder = newUriBuilder.query(null);
					}
					url = newUriBuilder.toString();
				}
			}
			return url;
		} else {
			// GET appends mParams to any existing query. With encryption the combined query is
			// then replaced by one data parameter: "/p?x=1" plus {y: "2"} gives query "x=1&y=2",
			// sent as "/p?data=" followed by encryptBody of that query.
			Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
			if (mParams != null && !mParams.isEmpty()) {
				Set<String> keys = mParams.keySet();
				for (String key : keys) {
					uriBuilder.appendQueryParameter(key, mParams.get(key));
				}
			}
			url = uriBuilder.toString();
			if (useEncrypt) {
				Uri uri = Uri.parse(url);
				String query = uri.getQuery();
				if (!TextUtils.isEmpty(query)) {
					Uri.Builder newUriBuilder = uri.buildUpon();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						newUriBuilder = newUriBuilder.clearQuery();
					} else {
						newUriBuilder = newUriBuilder.query(null);
					}
					newUriBuilder.appendQueryParameter("data", DatabaseUtil.encryptBody(query));
					url = newUriBuilder.toString();
				}
			}
			return url;
		}
	}

	@Override
	public String getCacheKey() {
		// POST parameters are not in the URL, so they are appended in plain form to give requests
		// with different bodies different cache keys.
		if (Request.Method.POST == getMethod() && mParams != null && !mParams.isEmpty()) {
			Uri.Builder uriBuilder = Uri.parse(getUrl()).buildUpon();
			Set<String> keys = mParams.keySet();
			for (String key : keys) {
				uriBuilder.appendQueryParameter(key, mParams.get(key));
			}
			return uriBuilder.toString();
		} else {
			return getUrl();
		}
	}

	@Override
	public Map<String, String> getParams() {
		// Encrypted requests send only the data entry built in the constructor, never the plain
		// map.
		return useEncrypt ? mEncryptParams : mParams;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// A fresh map holding only the SDK_VERSION header; no other headers are added.
		Map<String, String> headers = new HashMap<>();
		headers.put("SDK_VERSION", "4922");
		return headers;
	}
}
