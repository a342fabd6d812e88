/*
 * Posts and removes one auto-cancelling notification; tapping it opens InnerSdkActivity with a
 * KEY_POSITION extra of 6. showNotify and clearNotify share the fixed id notifyId, so a second
 * showNotify replaces the visible notification instead of adding another, and clearNotify removes
 * whichever one is shown.
 */
package com.dorrevik.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.dorrevik.R;
import com.dorrevik.activity.InnerSdkActivity;

public class NotificationUtils {

	public static final int notifyId = 100;

	public static void showNotify(Context mContext) {
		NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(mContext);
		nBuilder.setTicker(mContext.getString(R.string.dcn_floating_menu_notify_ticker_01))
				.setWhen(System.currentTimeMillis())
				.setPriority(NotificationCompat.PRIORITY_DEFAULT)
				.setOngoing(false)
				.setSmallIcon(R.drawable.dcn_bear_normal)
				.setAutoCancel(true)
				.setContentTitle(mContext.getString(R.string.dcn_floating_menu_notify_title))
				.setContentText(mContext.getString(R.string.dcn_floating_menu_notify_text_02));

		Intent intent = new Intent(mContext, InnerSdkActivity.class);
		intent.putExtra("KEY_POSITION", 6);
		// The pending intent may be fired from outside any task of this app, so the activity is
		// started in a new task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
		// extras on each call.
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		nBuilder.setContentIntent(contentIntent);

		NotificationManager notificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(notifyId, nBuilder.build());
	}

	public static void clearNotify(Context mContext) {
		NotificationManager notificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(notifyId);
	}

}
