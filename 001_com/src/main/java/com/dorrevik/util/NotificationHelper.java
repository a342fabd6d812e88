/*
 * Shows and removes a single status-bar notification that opens the SDK's inner activity when
 * tapped. Both methods use the same id, so showing again replaces the existing notification and
 * cancelling removes it.
 */
package com.dorrevik.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.dorrevik.R;
import com.dorrevik.activity.InnerSdkActivity;

/**
 * 通知栏提示工具类.
 */
public class NotificationHelper {

    /**
     * 通知栏ID.
     */
    private static final int NOTIFY_ID = 100;

    /**
     * 显示通知.
     *
     * @param context 上下文
     */
    public static void showNotification(Context context) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setTicker(context.getString(R.string.dcn_floating_menu_notify_ticker_01))
                .setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setOngoing(false)
                .setSmallIcon(R.drawable.dcn_bear_normal)
                .setAutoCancel(true)
                .setContentTitle(context.getString(R.string.dcn_floating_menu_notify_title))
                .setContentText(context.getString(R.string.dcn_floating_menu_notify_text_02));

        // Tapping opens InnerSdkActivity with the KEY_POSITION extra set to 6, and auto-cancel
        // clears the notification at the same time.
        Intent intent = new Intent(context, InnerSdkActivity.class);
        intent.putExtra("KEY_POSITION", 6);
        // FLAG_ACTIVITY_NEW_TASK is required because the context passed in may not be an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT makes an existing pending intent with request code 0 take this
        // intent's extras instead of keeping the old ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(NOTIFY_ID, builder.build());
    }

    /**
     * 取消通知.
     *
     * @param context 上下文
     */
    public static void cancelNotification(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels by the same id used in showNotification; this does nothing if that notification
        // is not showing.
        notificationManager.cancel(NOTIFY_ID);
    }
}
