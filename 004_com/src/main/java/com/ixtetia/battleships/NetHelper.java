/*
 * Stores the Context handed to init in a private static field, replacing any earlier one.
 */
package com.ixtetia.battleships;

import android.content.Context;

public class NetHelper {
	private static Context activity;
	public static void init(Context activity){
		NetHelper.activity = activity;
	}
}
