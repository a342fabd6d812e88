/*
 * Repeatedly starts a given service at a fixed period in seconds, with the first start right away.
 * When the RePlugin host is initialized, one shared daemon Timer runs a task that calls
 * startService through the application context. Otherwise an ELAPSED_REALTIME alarm fires a
 * PendingIntent for the service. Each timer schedule cancels the one before it, while alarms are
 * told apart by service class and action.
 */
package com.dorrevik.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.qihoo360.replugin.RePlugin;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Starts a service over and over, either with an in-process daemon Timer or with AlarmManager,
 * chosen by RePlugin.isHostInitialized(). cancelRepeating must be called while it gives the same answer, or it
 * stops the wrong mechanism.
 */
public class ServiceScheduler {
	/**
	 * Shared by every caller, so a new timer-path startRepeating replaces whatever schedule was
	 * running, even one for a different service.
	 */
	private static Timer timer;
	private static ServiceStartTask task;

	private static void scheduleTimer(Context context, int period,
			Class<?> serviceClass, String action) {
		try {
			// The old timer is stopped first, and a fresh one is built because a canceled Timer
			// cannot take new tasks.
			cancelTimer();
			timer = new Timer(true);
			task = new ServiceStartTask(context, serviceClass, action);
			// A delay of 0 fires at once, and the period is in seconds, so 30 becomes 30000 ms.
			timer.schedule(task, 0, period * 1000);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	private static void cancelTimer() {
		if (task != null) {
			task.cancel();
		}
		if (timer != null) {
			timer.cancel();
		}
	}

	public static void startRepeating(Context context, int period,
			Class<?> serviceClass, String action) {
		if (RePlugin.isHostInitialized()) {
			scheduleTimer(context, period, serviceClass, action);
		} else {
			AlarmManager manager = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			Intent i = new Intent(context, serviceClass);
			i.setAction(action);
			// Request code 0 with the same component and action gives back the same PendingIntent,
			// so a repeated start replaces the existing alarm rather than adding one.
			PendingIntent servicePending = PendingIntent.getService(context, 0,
					i, PendingIntent.FLAG_UPDATE_CURRENT);
			// ELAPSED_REALTIME counts from boot and does not wake a sleeping device, and the first
			// delivery is due now.
			manager.setRepeating(AlarmManager.ELAPSED_REALTIME,
					SystemClock.elapsedRealtime(),
					period * 1000, servicePending);
		}
	}

	public static void cancelRepeating(Context context, Class<?> serviceClass,
			String action) {
		if (RePlugin.isHostInitialized()) {
			cancelTimer();
		} else {
			AlarmManager alarm = (AlarmManager) context
					.getSystemService(Context.ALARM_SERVICE);
			Intent i = new Intent(context, serviceClass);
			i.setAction(action);
			// This must match the Intent built in startRepeating (same class and action), or the
			// cancel finds no alarm.
			PendingIntent pendingIntent = PendingIntent.getService(context, 0,
					i, PendingIntent.FLAG_UPDATE_CURRENT);
			alarm.cancel(pendingIntent);
		}
	}

	private static class ServiceStartTask extends TimerTask {
		private Context appContext;
		private Class<?> serviceClass;
		private String action;

		public ServiceStartTask(Context context, Class<?> serviceClass,
				String action) {
			// The application context is kept because the task may run long after the caller's own
			// context is gone.
			appContext = context.getApplicationContext();
			this.serviceClass = serviceClass;
			this.action = action;
		}

		@Override
		public void run() {
			// Everything is caught because an exception escaping a TimerTask ends the Timer thread
			// and every later run.
			try {
				Intent i = new Intent(appContext, serviceClass);
				i.setAction(action);
				appContext.startService(i);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
