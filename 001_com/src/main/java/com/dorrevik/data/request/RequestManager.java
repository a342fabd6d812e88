package com.dorrevik.data.request;

import android.content.Context;

import com.dorrevik.android.volley.Request;
import com.dorrevik.android.volley.RequestQueue;
import com.dorrevik.android.volley.toolbox.Volley;

public class RequestManager {
	/**
	 * One queue per process, created lazily under the class lock from the application context, so
	 * no Activity is held.
	 */
	private static RequestQueue sRequestQueue;
    // 获取请求器
    private synchronized static RequestQueue getRequestQueue(Context context) {
		if (sRequestQueue == null) {
			sRequestQueue = Volley.newRequestQueue(context.getApplicationContext(), null, ".http");
		}
        return sRequestQueue;
    }

    // 开始一条请求
    public final static void startRequest(Context context, Request<?> request) {
        getRequestQueue(context).add(request);
    }
}
