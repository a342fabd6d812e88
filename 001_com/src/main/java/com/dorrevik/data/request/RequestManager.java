/*
 * Holds one lazily created, already started Volley queue for the whole process and adds requests
 * to it; responses are cached on disk under ".http" in the app cache directory.
 */
package com.dorrevik.data.request;

import android.content.Context;

import com.dorrevik.android.volley.Request;
import com.dorrevik.android.volley.RequestQueue;
import com.dorrevik.android.volley.toolbox.BasicNetwork;
import com.dorrevik.android.volley.toolbox.DiskBasedCache;
import com.dorrevik.android.volley.toolbox.RedirectHurlStack;

import java.io.File;

public class RequestManager {
	private static RequestQueue sRequestQueue;
    // 获取请求器
    private synchronized static RequestQueue getRequestQueue(Context context) {
		// Synchronized, so concurrent first calls create only one queue; the context is read only
		// on that first call, and only its application context is kept.
		if (sRequestQueue == null) {
			sRequestQueue = new RequestQueue(new DiskBasedCache(new File(context.getApplicationContext().getCacheDir(), ".http")),
					new BasicNetwork(new RedirectHurlStack()));
			sRequestQueue.start();
		}
        return sRequestQueue;
    }

    // 开始一条请求
    public final static void startRequest(Context context, Request<?> request) {
        getRequestQueue(context).add(request);
    }
}
