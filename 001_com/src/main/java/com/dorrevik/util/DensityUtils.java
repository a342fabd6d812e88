package com.dorrevik.util;

import android.content.res.Resources;

public class DensityUtils {
	
	private static final float density = Resources.getSystem().getDisplayMetrics().density;
	
	public static int dpToPx(int dp) {
		return Math.round(dp * density);
	}

	/** dpToPx under the name most callers use. */
	public static int dp2px(int dp) {
		return dpToPx(dp);
	}
}
