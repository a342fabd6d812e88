package com.dorrevik.device.oaid;

import com.google.gson.annotations.SerializedName;

/** The envelope of the certificate API's answers: a code, a message and the data. */
class BaseTO<T> {
    @SerializedName("code")
    public int code;
    @SerializedName("msg")
    public String msg;
    @SerializedName("data")
    private T data;

    public T getData() {
        return data;
    }
}
