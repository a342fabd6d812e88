/*
 * Volley request that sends form parameters and parses the response body into a Gson type. For
 * hosts chosen by isEncryptedHost, parameters and query strings are folded into one "data" value
 * made by DatabaseUtil.encryptBody, and the response body is decrypted before parsing. The
 * constructor fixes the encrypted flag once and precomputes encryptedParams. getUrl, getParams,
 * getCacheKey and parseNetworkResponse all branch on that state.
 */
package com.dorrevik.data.request;

import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.dorrevik.android.volley.NetworkResponse;
import com.dorrevik.android.volley.ParseError;
import com.dorrevik.android.volley.Response;
import com.dorrevik.android.volley.toolbox.HttpHeaderParser;
import com.dorrevik.data.UriHelper;
import com.dorrevik.db.DatabaseUtil;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * <p>
 * 自定义Request --Gson封装Json解析。
 */
public class JsonRequest<T> extends ApiRequest<T> {

    /**
     * May be null; deliverResponse then drops the parsed result.
     */
    private Response.Listener<T> listener;
    /**
     * Target of the Gson parse: a Class or a generic Type.
     */
    private Type type;
    private boolean encrypted;
    /**
     * A single "data" entry; null when the host is not encrypted or there are no params.
     */
    private Map<String, String> encryptedParams;

    // hosts whose parameters and responses are encrypted (the listed ones and the SDK hosts of the settings)
    private boolean isEncryptedHost(String url) {
        // Any parse failure leaves this false, so that url is handled unencrypted.
        boolean encrypted = false;
        try {
            Uri accessUrl = Uri.parse(url);
            String host = accessUrl.getHost();
            encrypted = Arrays.asList(new String[]{"gateway1.example", "gateway2.example", "pay1.example", "pay2.example", "track1.example",
                    "track2.example", "203.0.113.10"}).contains(host) || UriHelper.isSdkHost(accessUrl);
        } catch (Exception ignored) {
        }
        return encrypted;
    }

    public JsonRequest(int method, String url, Response.Listener<T> listener, Response.ErrorListener errorlistener, Map<String, String> params, Type type) {
        super(method, url, params, errorlistener);
        this.type = type;
        this.listener = listener;
        encrypted = isEncryptedHost(url);
        if (encrypted) {
            // Encrypted POSTs copy their url query into params so it travels inside the encrypted
            // body; getUrl later strips the query. getQueryParameterNames needs API 11.
            if (Build.VERSION.SDK_INT >= 11 && Method.POST == method) {
                Uri accessUrl = Uri.parse(url);
                String query = accessUrl.getQuery();
                if (!TextUtils.isEmpty(query)) {
                    if (null == this.params) {
                        this.params = new HashMap<String, String>();
                    }
                    for (String key : accessUrl.getQueryParameterNames()) {
                        // Url values overwrite params with the same key, e.g. url "?a=1" with
                        // params {a:2} gives a=1. A repeated url key keeps its first value.
                        this.params.put(key, accessUrl.getQueryParameter(key));
                    }
                }
            }
            // Built after the merge so the copied query pairs are included.
            encryptedParams = buildEncryptedParams();
        }
    }

    private Map<String, String> buildEncryptedParams() {
        Map<String, String> encryptedParams = null;
        // Null or empty params yield a null map, which getParams then returns.
        if (null != params && !params.isEmpty()) {
            StringBuilder encodedParams = new StringBuilder();
            String paramsEncoding = getParamsEncoding();
            try {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
                    encodedParams.append('=');
                    String value = entry.getValue();
                    // A null value is encoded as empty, e.g. {k:null} gives "k=".
                    if (TextUtils.isEmpty(value)) {
                        value = "";
                    }
                    encodedParams.append(URLEncoder.encode(value, paramsEncoding));
                    // Each pair ends with '&', so the string keeps a trailing one, e.g.
                    // "a=1&b=2&".
                    encodedParams.append('&');
                }
            } catch (UnsupportedEncodingException uee) {
                throw new RuntimeException("Encoding not supported: " + paramsEncoding, uee);
            }
            // The whole form string is encrypted and sent as the one field "data".
            String encodedQuery = DatabaseUtil.encryptBody(encodedParams.toString());
            encryptedParams = new HashMap<String, String>();
            encryptedParams.put("data", encodedQuery);
        }
        return encryptedParams;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        String jsonString;
        try {
            // Falls back to the platform default charset if the header charset is unsupported.
            jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            jsonString = new String(response.data);
        }
        if (encrypted) {
            // Decrypted first so Gson sees plain JSON.
            jsonString = DatabaseUtil.decryptBody(jsonString);
        }
        try {
            T result = createGson().fromJson(jsonString, type);
            // The cache entry comes from the response's cache headers.
            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    @Override
    public String getUrl() {
        String url = super.getUrl();
        int method = getMethod();
        // 0 is GET in Volley's numbering; GET carries params in the query.
        if (0 == method) {
            Uri accessUrl = Uri.parse(url);
            Uri.Builder builder = accessUrl.buildUpon();
            if (null != params && !params.isEmpty()) {
                Set<String> keys = params.keySet();
                for (String key : keys) {
                    // Keys already in the url are not replaced, so a shared key appears twice.
                    builder.appendQueryParameter(key, params.get(key));
                }
            }
            String builderUrl = builder.toString();
            if (!encrypted) {
                return builderUrl;
            }
            accessUrl = Uri.parse(builderUrl);
            String query = accessUrl.getQuery();
            if (TextUtils.isEmpty(query)) {
                return builderUrl;
            }
            // The whole query, url pairs plus params, becomes one encrypted "data" param. For
            // example, "x?a=1" with params {b:2} encrypts "a=1&b=2".
            builder = accessUrl.buildUpon();
            // clearQuery exists from API 11; older versions reset the query with query(null).
            if (Build.VERSION.SDK_INT >= 11) {
                builder = builder.clearQuery();
            } else {
                builder = builder.query(null);
            }
            builder.appendQueryParameter("data", DatabaseUtil.encryptBody(query));
            return builder.toString();
        } else {
            // Other methods on encrypted hosts drop the url query. For POST the constructor has
            // already copied it into params.
            if (!encrypted) {
                return url;
            }
            Uri accessUrl = Uri.parse(url);
            String query = accessUrl.getQuery();
            if (TextUtils.isEmpty(query)) {
                return url;
            }
            Uri.Builder builder = accessUrl.buildUpon();
            if (Build.VERSION.SDK_INT >= 11) {
                builder = builder.clearQuery();
            } else {
                builder = builder.query(null);
            }
            return builder.toString();
        }
    }

    // for POST requests, the url with the parameters appended as a query
    @Override
    public String getCacheKey() {
        // For GET, getUrl already carries the params.
        int method = getMethod();
        if (1 != method) {
            return getUrl();
        }
        if (null != params && !params.isEmpty()) {
            // getUrl is query-stripped for encrypted hosts, so the key holds plain params, not the
            // encrypted data.
            Uri.Builder builder = Uri.parse(getUrl()).buildUpon();
            Set<String> keys = params.keySet();
            for (String key : keys) {
                builder.appendQueryParameter(key, params.get(key));
            }
            return builder.toString();
        } else {
            return getUrl();
        }
    }

    @Override
    public Map<String, String> getParams() {
        // Encrypted requests send only the "data" map, which may be null.
        return encrypted ? encryptedParams : params;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Each call builds a fresh map holding only the SDK_VERSION header.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("SDK_VERSION", "4611");
        return headers;
    }
}
