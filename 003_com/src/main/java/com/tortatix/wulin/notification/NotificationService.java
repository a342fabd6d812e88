/*
 * Keeps scheduled local notifications as text records in private SharedPreferences and shows due
 * ones from a background thread started in onCreate. showNotification parses a JSON request,
 * raises the persisted counter pushId and stores the fields joined by '&' under a numbered key.
 * The thread wakes each minute, reads records 1 to pushId and posts a notification through show
 * when a record's time passed since the previous scan, now lies inside its begin/end window and
 * its repeat type allows it. The static share and pushId are shared by the static methods and the
 * thread.
 */
package com.tortatix.wulin.notification;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.brimemex.wlwz.R;
import com.brimemex.wlwz.UnityPlayerActivity;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationService extends Service {
	private static String TAG = "WULIN_" + "NotificationService";
	
	private static NotificationService nsthis = null;
	/**
	 * Null until onCreate runs. showNotification and cleanAll return early while it is null.
	 */
	private static SharedPreferences share = null;
	private static final String PUSH_ID = "PUSH_ID";
	private static final String PUSH_KEY = "PUSH_KEY";
	/**
	 * Highest record number handed out. Record keys run from PUSH_KEY1 up to PUSH_KEY plus this
	 * value.
	 */
	static int pushId;

	Intent mintent;
	int mstartId;
	/**
	 * Counts the notifications posted by this instance, giving each its own id so a new one does
	 * not replace the last.
	 */
	int notificationId;
	public static Handler handler;
	private Thread userThread;

	@SuppressWarnings("deprecation")
	private static void savePushInfo(String key, String value) {
		share.edit().putString(PUSH_KEY + key, value).commit();
	}

	private static String getPushInfo(String key) {
		return share.getString(key, "");
	}

	private static void deleteInfo(String key) {
		SharedPreferences.Editor editor = share.edit();
		editor.remove(key);
		editor.commit();
	}
	/**
	 * Removes every record and the stored counter, and does nothing before onCreate. The in-memory
	 * pushId is not reset, so the scan then reads empty records and skips them.
	 */
	public  static void cleanAll() {
		if(null == share)
		{
			return;
		}
		Log.e(TAG, "cleanShare");
		share.edit().clear().commit();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		nsthis = this;

		// 获得SharedPreferences
		share = getSharedPreferences(TAG, MODE_PRIVATE);
		// Restores the counter so that numbering continues across service restarts. No stored
		// value means there are no records yet.
		if (getPushInfo(PUSH_KEY + PUSH_ID).equals("")) {
			pushId = 0;
		} else {
			pushId = Integer.valueOf(getPushInfo(PUSH_KEY + PUSH_ID));
		}
		userThread = new Thread(new MyThread());
		userThread.start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		// The interrupt ends the scan loop. A sleeping thread gets InterruptedException and
		// breaks, and a thread interrupted mid-scan keeps the flag set, so its next sleep throws
		// at once.
		userThread.interrupt();
		super.onDestroy();
	}

	public static void showNotification(String data)
	{
		if(null == share)
		{
			return;
		}
		JSONObject json = null;
		try {
			json = new JSONObject(data);

			// pushId is raised and saved before the fields are read. A missing JSON key therefore
			// throws after the number is taken, leaving an empty record that the scan skips.
			pushId++;
			savePushInfo(PUSH_ID, String.valueOf(pushId));
			// Stored as pushDate&beginDate&endDate&news&repeatType. A news text holding '&' splits
			// into more than five parts on reading, so that record is never shown.
			savePushInfo(String.valueOf(pushId), json.getString("pushDate") + "&" + json.getString("beginDate") + "&" + json.getString("endDate") + "&" + json.getString("news") + "&" + json.getString("repeatType"));		}catch (JSONException e) {
			Log.e(TAG, e.toString(), e);
		}
	}

	public class MyThread implements Runnable { // thread
		public void run() {
			long lastScanTime = System.currentTimeMillis();
			while (true) {
				try {
					// Wakes about once a minute. An exception from a record skips only that record,
					// and the scan goes on with the next one.
					Thread.sleep(60000);
					long scanTime = System.currentTimeMillis();
					if (pushId != 0) {
						for (int i = 1; i <= pushId; i++) {
							try {
							String[] push = getPushInfo(PUSH_KEY + i).split("&");
							// A deleted record reads as an empty string, which splits into one
							// part. Deleted or malformed records therefore fail this check and are
							// passed over.
							if( 5 == push.length) {
								String mPushTime = push[0];
								String mBeginTime = push[1];
								String mEndTime = push[2];
								String[] pushInfo = mPushTime.split("-");
								String[] beginInfo = mBeginTime.split("-");
								String[] endInfo = mEndTime.split("-");
								int pushYear = Integer.valueOf(pushInfo[0]);
								int pushMonth = Integer.valueOf(pushInfo[1]);
								int pushDay = Integer.valueOf(pushInfo[2]);
								int pushHour = Integer.valueOf(pushInfo[3]);
								int pushMinute = Integer.valueOf(pushInfo[4]);

								// The record's hour and minute are due when they passed since the last
								// scan (on this scan's day, or the day before when still ahead), so a
								// wake that comes late still shows it, once.
								Calendar cal = Calendar.getInstance();
								// Example: a 10:05 record scanned at 10:05:30 gets 10:05:00 today,
								// and it is due if the last scan was at 10:04:30. A 23:00 record
								// scanned at that moment moves to 23:00 yesterday, which was
								// before the last scan, so nothing shows.
								cal.setTimeInMillis(scanTime);
								cal.set(Calendar.HOUR_OF_DAY, pushHour);
								cal.set(Calendar.MINUTE, pushMinute);
								cal.set(Calendar.SECOND, 0);
								cal.set(Calendar.MILLISECOND, 0);
								if (cal.getTimeInMillis() > scanTime) {
									cal.add(Calendar.DAY_OF_MONTH, -1);
								}
								int year = cal.get(Calendar.YEAR);
								int month = cal.get(Calendar.MONTH) + 1;
								int day = cal.get(Calendar.DAY_OF_MONTH);
								// The window check uses the current clock rather than the due
								// time, and it excludes both endpoints.
								if (cal.getTimeInMillis() > lastScanTime && isCurTimeBetweenBeginTimeAndEndTime(beginInfo, endInfo)) {
									int repeatType = Integer.valueOf(push[4]);
									String msg = push[3];
									Log.e(TAG, "repeatType " + repeatType);
									Log.e(TAG, "msg " + msg);
									// 0 一次性消息 1 每天消息 2 每周消息
									if (repeatType == 0) {
										// A one-off record shows only if its own date equals the
										// due day, and it is deleted after showing so it cannot
										// repeat. On other days it stays stored and is checked
										// again.
										if (pushMonth == month && pushDay == day && pushYear == year) {
											show(msg);
											deleteInfo(PUSH_KEY + i);
										}
									} else if (repeatType == 1) {
										show(msg);
									} else if (repeatType == 2) {
										// 0 周日 1 周一 2 周二 3 周三 4 周四 5 周五 6 周六
										if(7 == pushDay )
										{
											pushDay = 0;
										}
										Calendar calendar = Calendar.getInstance();
										Date mDate2 = cal.getTime();// the day the record fell due
										calendar.setTime(mDate2);
										int curWeek = calendar.get(Calendar.DAY_OF_WEEK);
										Log.e("ThreadRunable", "pushWeek **************************" + pushDay);
										Log.e("ThreadRunable", "curWeek **************************" + curWeek);
										// pushDay holds a weekday with Sunday as 0, and 7 also
										// means Sunday. DAY_OF_WEEK counts from 1 for Sunday,
										// hence the minus one. For example, a Wednesday due day
										// gives 4 - 1 = 3, which matches pushDay 3.
										if ( (pushDay) == (curWeek-1)) {
											show(msg);
										}
									}
								}
							}
							} catch (Exception e) {
								Log.e(TAG, e.toString(), e);
							}
						}
					}
					// Advanced only after a full pass. If a pass fails outside a single record,
					// the next scan's window also covers the missed minute.
					lastScanTime = scanTime;
				} catch (InterruptedException e) {
					break;
				} catch (Exception e) {
					Log.e(TAG, e.toString(), e);
				}
			}
		}
	}

    private boolean isCurTimeBetweenBeginTimeAndEndTime(String[] beginTimeArray, String[] endTimeArray)
    {
        // Fields are read as year, month, day, hour, minute and second. Fewer than six throws, and
        // the caller then skips that record.
        int beginYear = Integer.valueOf(beginTimeArray[0]);
        int beginMonth = Integer.valueOf(beginTimeArray[1]);
        int beginDay = Integer.valueOf(beginTimeArray[2]);
        int beginHour = Integer.valueOf(beginTimeArray[3]);
        int beginMinute = Integer.valueOf(beginTimeArray[4]);
        int beginSecond = Integer.valueOf(beginTimeArray[5]);

        int endYear = Integer.valueOf(endTimeArray[0]);
        int endMonth = Integer.valueOf(endTimeArray[1]);
        int endDay = Integer.valueOf(endTimeArray[2]);
        int endHour = Integer.valueOf(endTimeArray[3]);
        int endMinute = Integer.valueOf(endTimeArray[4]);
        int endSecond = Integer.valueOf(endTimeArray[5]);

        // The Date constructor counts years from 1900 and months from 0 in local time, hence the
        // offsets. For example, month 3 becomes 2.
        Date beginDate = new Date(beginYear - 1900, beginMonth - 1, beginDay, beginHour, beginMinute, beginSecond);
        Date endDate = new Date(endYear - 1900, endMonth - 1, endDay, endHour, endMinute, endSecond);
        Date nowDate = new Date();
        return nowDate.after(beginDate) && nowDate.before(endDate);
    }

	private static void showTest(String msg) { // test
		if (nsthis == null) {
			return;
		}
		nsthis.show(msg);
	}

	private void show(String msg) {
		notificationId++;
		// Tapping the notification opens UnityPlayerActivity, and auto-cancel then removes it.
		// Default sound and vibration are added to the built notification's defaults.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.smallicon)
				.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.app_icon))
				.setContentTitle(this.getResources().getString(R.string.app_name)).setVisibility(NotificationCompat.VISIBILITY_PUBLIC).setContentText(msg).setAutoCancel(true);
		Intent notificationIntent = new Intent(this, UnityPlayerActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		builder.setContentIntent(contentIntent);
		NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = builder.build();
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notificationManager.notify(notificationId, notification);
	}

	@SuppressLint("NewApi")
	private void show1(String msg) {
		notificationId++;
		NotificationManager manager = (NotificationManager)this.getSystemService(Activity.NOTIFICATION_SERVICE);
		Intent it = new Intent(this, UnityPlayerActivity.class);
		PendingIntent ppit = PendingIntent.getActivity(this, 0, it, 0);
		Notification noti = new Notification.Builder(this)
			.setAutoCancel(true)
			.setContentTitle(this.getResources().getString(R.string.app_name))
			.setContentText(msg)
			.setContentIntent(ppit)
			.setSmallIcon(R.drawable.app_icon)
			.setWhen(System.currentTimeMillis())
			.setOngoing(true)
			.getNotification();
		manager.notify(notificationId, noti);
	}

	private static String getStringDate() {
		Date date = new Date();

		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");// 可以方便地修改日期格式
		String dateString = dateFormat.format(date);
		return getPrettyNumber(dateString);
	}

	private String addTime(String times, int day, int mon, int year) {
		SimpleDateFormat sdf;
		if (times.length() == 8) {
			sdf = new SimpleDateFormat("yyyyMMddHHmm");
		} else {
			sdf = new SimpleDateFormat("yyyyMddHHmm");
		}
		Date date = null;
		Calendar time = null;
		try {
			date = sdf.parse(times);
			time = Calendar.getInstance();

			time.setTime(date);
			time.add(Calendar.DATE, day);
			time.add(Calendar.MONTH, mon);
			time.add(Calendar.YEAR, year);
		} catch (ParseException e) {
			Log.e(TAG, e.toString(), e);
		}
		return getPrettyNumber(sdf.format(time.getTime()));
	}

	/**
	 * Reads the digits as a double and drops trailing zeros without using scientific notation,
	 * e.g. "12.50" gives "12.5". Null stays null.
	 */
	private static String getPrettyNumber(String number) {
		return number != null ? BigDecimal.valueOf(Double.parseDouble(number)).stripTrailingZeros().toPlainString() : null;
	}

}
