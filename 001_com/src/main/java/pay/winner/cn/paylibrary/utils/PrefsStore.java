package pay.winner.cn.paylibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The pay library's stored login state: name (phone), token, data, uId, uIdToken, msgcheck.
 * clear wipes all of it; the server clock offset lives apart in TimeOffsetStore.
 */
public class PrefsStore {
	private static final String PREFS_NAME = "pay_winner_user";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** Null when the key was never stored. */
	public static String get(Context context, String key) {
		return getOrDefault(context, key, null);
	}

	public static String getOrDefault(Context context, String key, String defValue) {
		return prefs(context).getString(key, defValue);
	}

	public static void put(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).apply();
	}

	public static void clear(Context context) {
		prefs(context).edit().clear().apply();
	}
}
