package com.dorrevik.data.to;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope of the newer JSON APIs (e.g. the privacy-update check): code 200 means success, msg
 * the reason otherwise, and data the typed payload.
 */
public class ResponseTO<T> {

    @SerializedName("code")
    private int code;
    @SerializedName("msg")
    private String msg;
    @SerializedName("data")
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
