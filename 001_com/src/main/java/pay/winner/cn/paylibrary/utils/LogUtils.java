package pay.winner.cn.paylibrary.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * Logs only when the host app is debuggable; init reads that flag.
 */
public class LogUtils {
	private static final String TAG = "PaySDK";
	private static boolean debug = false;

	public static void init(Context context) {
		if (context != null) {
			debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		}
	}

	public static void d(String msg) {
		if (debug) {
			Log.d(TAG, msg);
		}
	}
}
