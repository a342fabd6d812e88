package com.dorrevik.impl;

/**
 * Listener used to callback when some method finish its work.
 * 
 * 
 */
public interface ResultListener {
	/**
	 * Call back when some method done.
	 * 
	 * @param obj the result of executed method.
	 * 
	 */
	void onResult(Object obj);
}
