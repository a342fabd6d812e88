/*
 * POST request whose URL, body parameters and headers all come from an ApiEntity, with every reply
 * decrypted through DatabaseUtil before Gson parses it into the given Type. It extends Request
 * directly rather than BaseGsonRequest, so errors run no network check and the listener is not
 * wrapped. Apart from that, decoding, logging, parsing and delivery follow the same steps as
 * GsonRequest.
 */
package com.dorrevik.data.request;

import android.support.annotation.Nullable;

import com.dorrevik.android.volley.AuthFailureError;
import com.dorrevik.android.volley.NetworkResponse;
import com.dorrevik.android.volley.ParseError;
import com.dorrevik.android.volley.Request;
import com.dorrevik.android.volley.Response;
import com.dorrevik.android.volley.toolbox.HttpHeaderParser;
import com.dorrevik.data.ApiEntity;
import com.dorrevik.db.DatabaseUtil;
import com.dorrevik.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Map;

public class SygGsonRequest<T> extends Request<T> {

    private Response.Listener<T> responseListener;
    private ApiEntity api;
    private Type mType;

    public SygGsonRequest(ApiEntity api, Response.Listener<T> responseListener, @Nullable Response.ErrorListener errorListener, Type type) {
        // api must be non-null, since its url is read here before the field is stored.
        super(Method.POST, api.url, errorListener);
        this.api = api;
        this.responseListener = responseListener;
        this.mType = type;
    }

    protected Gson createGson(){
        GsonBuilder builder = new GsonBuilder();
        builder.serializeNulls();
        return builder.create();
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        String jsonString;
        try {
            jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            jsonString = new String(response.data);
        }
        // Decryption is unconditional here, unlike GsonRequest, which decrypts only for hosts it
        // encrypts.
        jsonString = DatabaseUtil.decryptBody(jsonString);
        if (LogUtil.isDebug()) {
            LogUtil.d("GsonRequest", getUrl() + ", response=" + jsonString);
        }
        try {
            return Response.success(createGson().fromJson(jsonString, mType), HttpHeaderParser.parseCacheHeaders(response));
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        // With a null listener the parsed result is dropped.
        if (responseListener != null) {
            responseListener.onResponse(response);
        }
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Parameters and headers are fetched from api each time Volley asks for them rather than
        // stored in this request.
        return api.getEncryptParams();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return api.getEncryptHeaders();
    }
}
