package pay.winner.cn.paylibrary.utils;

import android.content.Context;

/**
 * Server-minus-local clock offset in milliseconds, kept apart from PrefsStore so that a logout
 * (PrefsStore.clear) keeps it.
 */
public class TimeOffsetStore {
	private static final String PREFS_NAME = "pay_winner_time";

	public static long getLong(Context context, String key) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getLong(key, 0L);
	}

	public static void putLong(Context context, String key, long value) {
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
	}
}
