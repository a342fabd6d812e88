/*
 * Reads the display size and converts dp to pixels from the resources' display metrics.
 */
package pay.winner.cn.paylibrary.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtil {
	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}

	public static int dp2px(Context context, float dp) {
		// Adding 0.5 before the cast rounds to nearest: 15 dp at density 1.5 is 22.5, which gives
		// 23.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
