/*
 * Reports two login-retention events per user mid through EventLoggerPluginManager and keeps their
 * state in shared preferences keyed by mid. logLogin records the time of a first game login; on
 * later logins it passes that stored time to both reporters. Each reporter sets its flag after
 * logging, so each event fires at most once per mid.
 */
package com.dorrevik.util;

import android.app.Activity;
import android.text.format.Time;

import com.dorrevik.data.to.UserTO;
import com.dorrevik.plugin.EventLoggerPluginManager;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

/**
 *
 * 说明：登录留存相关统计上传
 */
public class RetentionUtil {

	private static final String KEY_FIRST_LOGIN_TIME = "dj_retention_first_login_time_";
	private static final String KEY_REPORT_ONE_DAY = "dj_retention_report_one_day_";
	private static final String KEY_REPORT_SECOND_LOGIN = "dj_retention_report_second_login_";
	private static final long DAY_IN_MILLIS = 24 * 60 * 60 * 1000;

	private RetentionUtil() {

	}

	public static void logLogin(Activity activity, UserTO user) {

		if(activity == null || user == null) return;

		// Only a msg code of 2000 counts; any other code returns without saving anything.
		if(user.getMsgCode() != 2000L) return;

		String key = KEY_FIRST_LOGIN_TIME + user.getMid();
		long firstLoginTime = 0;

		// A first login stores the time and reports nothing; later logins need that stored time,
		// so users whose first login was never recorded here are skipped.
		if(user.getFirstLoginGame() == 1) {
			firstLoginTime = System.currentTimeMillis();
			Util.sharedPreferencesSave(key, firstLoginTime, activity);
			return;
		}

		firstLoginTime = Util.getFromSharedPreferences(key, activity, 0l);
		if(firstLoginTime <= 0) return;

		logOneDayRetention(activity, firstLoginTime, user);
		logSecondTimeLogin(activity, firstLoginTime, user);
	}

	private static void logOneDayRetention(Activity activity, long firstLoginTime, UserTO user) {
		String key = KEY_REPORT_ONE_DAY + user.getMid();
		// A stored 1 means the event was reported and 2 means its window passed; either one stops
		// further checks.
		if(Util.getFromSharedPreferences(key, activity, 0) >= 1) return;

		if(firstLoginTime > System.currentTimeMillis()) return;

		long daysDiff = daysDiff(firstLoginTime);
		// daysDiff is the first-login day minus today. A result of -1 means yesterday, for example
		// a first login at 23:00 and this one at 01:00; -2 or lower closes the window, and 0
		// leaves the flag unset so a later login can still qualify.
		if(daysDiff < -1) {
			Util.sharedPreferencesSave(key, 2, activity);
		} else if (daysDiff == -1) {
			Map<String, String> events = new HashMap<String, String>();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
			events.put("ng_content", sdf.format(firstLoginTime));

			EventLoggerPluginManager.getInstance().logEvent(activity, "ng_1day_retention",events);

			Util.sharedPreferencesSave(key, 1, activity);
		}
	}

	private static void logSecondTimeLogin(Activity activity, long firstLoginTime, UserTO user) {
		String key = KEY_REPORT_SECOND_LOGIN + user.getMid();
		// Fires on the first later login that reaches this point, whatever the gap in days.
		if(Util.getFromSharedPreferences(key, activity, 0) == 1) return;

		Map<String, String> events = new HashMap<String, String>();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
		events.put("ng_content", sdf.format(firstLoginTime));

		EventLoggerPluginManager.getInstance().logEvent(activity, "ng_2nd_time_login",events);
		Util.sharedPreferencesSave(key, 1, activity);
	}

	/**
	 * Both times are cut to local midnight and then turned into whole-day indices, so the result
	 * counts calendar days rather than 24-hour spans.
	 */
	private static long daysDiff(long time1) {
		Time now = new Time();
		now.setToNow();
		long nowTime = truncateToDate(now.toMillis(false));
		nowTime = nowTime / DAY_IN_MILLIS;

		time1 = truncateToDate(time1);
		time1 = time1 / DAY_IN_MILLIS;

		return time1 - nowTime;
	}

	private static long truncateToDate(long time) {
		Time t = new Time();
		t.set(time);
		// Zeroes the time of day in the local zone, leaving that day's midnight.
		t.hour = 0;
		t.minute = 0;
		t.second = 0;
		return t.toMillis(false);
	}
}
