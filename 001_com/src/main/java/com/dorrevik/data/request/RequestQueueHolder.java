package com.dorrevik.data.request;

import android.content.Context;

import com.dorrevik.android.volley.Request;
import com.dorrevik.android.volley.RequestQueue;
import com.dorrevik.android.volley.toolbox.Volley;

public class RequestQueueHolder {

	private static RequestQueue queue;

	/**
	 * One queue is created lazily and shared. It is synchronized so that concurrent first calls
	 * cannot create two queues. The application context keeps the queue from holding onto an
	 * Activity.
	 */
	private static synchronized RequestQueue getQueue(Context context) {
		if (queue == null) {
			queue = Volley.a(context.getApplicationContext(), null, ".http");
		}
		return queue;
	}

	public static final void addRequest(Context context, Request<?> req) {
		getQueue(context).add(req);
	}

}
