/*
 * Adapts the string callback to a typed one: onSuccess(String) parses the body with Gson into
 * rType and passes the result to onSuccess(R).
 */
package com.dorrevik.antiaddiction.net;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public abstract class GsonHttpCallback<R> implements IHttpCallback {

    private Type rType;

    /**
     *
     * @param rType usage: new TypeToken<Entity>(){}.getType();
     */
    public GsonHttpCallback(Type rType) {
        this.rType = rType;
    }

    @Override
    public final void onSuccess(String s) {
        try {
            R r = new Gson().fromJson(s, rType);
            onSuccess(r);
        } catch (Exception e) {
            e.printStackTrace();
            // Errors thrown by the subclass's onSuccess(R) also end up here and are reported as
            // 402.
            onFailure(402, "parse error");
        }
    }

    public abstract void onSuccess(R response);
}
