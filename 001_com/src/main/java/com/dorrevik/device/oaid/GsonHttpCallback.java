/*
 * Turns a raw response into a typed result: onSuccess(String) parses it with Gson into rType and
 * calls onSuccess(R). A parse error, or any exception thrown by that typed handler, becomes
 * onFailure(402, "parse error").
 */
package com.dorrevik.device.oaid;

import com.google.gson.Gson;

import java.lang.reflect.Type;

abstract class GsonHttpCallback<R> implements IHttpCallback {
    private Type rType;

    public GsonHttpCallback(Type rType) {
        this.rType = rType;
    }

    @Override
    public final void onSuccess(String response) {
        try {
            R result = new Gson().fromJson(response, rType);
            this.onSuccess(result);
        } catch (Exception e) {
            e.printStackTrace();
            onFailure(402, "parse error");
        }
    }

    public abstract void onSuccess(R result);
}
