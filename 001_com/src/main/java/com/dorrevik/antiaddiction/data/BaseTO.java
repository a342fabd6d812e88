package com.dorrevik.antiaddiction.data;

import com.google.gson.annotations.SerializedName;

/**
 * The anti-addiction API's reply envelope: code (200 is success), msg and the typed data.
 */
public class BaseTO<T> {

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
