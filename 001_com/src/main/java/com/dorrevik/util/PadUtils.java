/*
 * Decides whether the device counts as a tablet; all three checks must pass: a large or bigger
 * screen layout, no phone radio, and a physical diagonal of at least seven inches.
 */
package com.dorrevik.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class PadUtils {

	public static boolean isPad(Context context) {
		return screenLayout(context) && telephony(context) && screenResolution(context);
	}

	private static boolean screenLayout(Context context){
		int screenSize = context.getResources().getConfiguration().screenLayout &
				Configuration.SCREENLAYOUT_SIZE_MASK;
		
		return screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	private static boolean telephony(Context context){
		// PHONE_TYPE_NONE means the device reports no telephony radio; a device with one is never
		// treated as a tablet.
		return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType() == TelephonyManager.PHONE_TYPE_NONE;
	}
	
	private static boolean screenResolution(Context context){
		Point realScreenSize = Util.getRealScreenSize(context);
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		// diagonal size in inches
		final double side = Math.sqrt(Math.pow(realScreenSize.x/metrics.xdpi, 2) + Math.pow(realScreenSize.y/metrics.ydpi, 2));

		// Example: 1600 by 2560 pixels at 320 dpi on both axes gives 5 and 8 inches, a diagonal of
		// about 9.43, so this returns true.
		return side >= 7.0;
	}

}
