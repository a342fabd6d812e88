/*
 * Restarts the app when a broadcast carries ACTION_RESTART: it builds the package's launch intent,
 * schedules it with AlarmManager to fire 200 ms later, then ends the process so that launch starts
 * a fresh one.
 */
package com.dorrevik.receiver;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class RestartBroadcastReceiver extends BroadcastReceiver {

	public static final String ACTION_RESTART = "com.dorrevik.ACTION_RESTART_GAME";

	@TargetApi(11)
	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_RESTART.equals(intent.getAction())) {
			try {
				Context ctx = context.getApplicationContext();
				Intent bootIntent = ctx.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
				// Clearing the task on API 11 and up, or clearing above the target on older
				// releases, keeps the relaunched activity off the old back stack.
				if (Build.VERSION.SDK_INT >= 11) {
					bootIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
				} else {
					bootIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
				PendingIntent restartIntent = PendingIntent.getActivity(context, 223344, bootIntent, PendingIntent.FLAG_CANCEL_CURRENT);
				AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
				alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 200, restartIntent);
				System.exit(0);
			} catch (Exception e) {
				// Any failure, such as a missing launch intent, lands here before System.exit
				// runs, so the process keeps running.
				e.printStackTrace();
			}
		}
	}
}
