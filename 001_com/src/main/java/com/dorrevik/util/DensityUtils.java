package com.dorrevik.util;

import android.content.res.Resources;

public class DensityUtils {
	
	private static final float density = Resources.getSystem().getDisplayMetrics().density;
	
	public static int dpToPx(int dp) {
		return Math.round(dp * density);
	}
}
