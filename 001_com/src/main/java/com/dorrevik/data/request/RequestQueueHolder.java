/*
 * Lazily builds one process-wide Volley request queue and passes every request to it. The queue
 * uses a disk cache in the app cache directory under ".http" and a HurlStack network, and it is
 * started as soon as it is created.
 */
package com.dorrevik.data.request;

import android.content.Context;

import com.dorrevik.android.volley.Request;
import com.dorrevik.android.volley.RequestQueue;
import com.dorrevik.android.volley.toolbox.BasicNetwork;
import com.dorrevik.android.volley.toolbox.DiskBasedCache;
import com.dorrevik.android.volley.toolbox.HurlStack;

import java.io.File;

public class RequestQueueHolder {

	private static RequestQueue queue;

	/**
	 * Synchronized so concurrent first calls create one queue. The context is read only on that
	 * first call, through its application context.
	 */
	private static synchronized RequestQueue getQueue(Context context) {
		if (queue == null) {
			queue = new RequestQueue(new DiskBasedCache(new File(context.getApplicationContext().getCacheDir(), ".http")),
					new BasicNetwork(new HurlStack()));
			queue.start();
		}
		return queue;
	}

	public static final void addRequest(Context context, Request<?> req) {
		getQueue(context).add(req);
	}

}
