/*
 * Keeps the application context, its resources and package name in static fields; getResources
 * returns null until init runs.
 */
package com.dorrevik.util;

import android.content.Context;
import android.content.res.Resources;

public class AppContext {
	private static Resources resources;
	private static Context appContext;
	private static String packageName;
	
	public static void init(Context context) {
		appContext = context;
		resources = context.getResources();
		packageName = context.getPackageName();
	}
	
	public static Resources getResources() {
		return resources;
	}
	
}
