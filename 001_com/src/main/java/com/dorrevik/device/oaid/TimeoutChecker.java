/*
 * Schedules a single pending timeout per task on the main-thread Looper. When it fires, onTimeout
 * is called only if the task is not done yet. Calling check again for the same task replaces the
 * pending timeout.
 */
package com.dorrevik.device.oaid;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

class TimeoutChecker {

    /**
     * Created lazily on the first check and shared by all tasks. While it is null, nothing has
     * been scheduled.
     */
    private static Handler handler;
    private static final Map<TimeoutCheckable, Runnable> runnableMap = new HashMap<>();

    public static void check(long timeoutMillis, final TimeoutCheckable task) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (!task.isDone()) {
                    task.onTimeout();
                }
                // Drops the map entry after the timeout fires, so the task is not kept in the map.
                remove(task);
            }
        };
        // Cancels any earlier timeout for this task before the new one is posted. This keeps at
        // most one pending Runnable per task.
        remove(task);
        handler.postDelayed(runnable, timeoutMillis);
        runnableMap.put(task, runnable);
    }

    public static void remove(TimeoutCheckable task) {
        if (handler != null) {
            Runnable runnable = runnableMap.remove(task);
            if (runnable != null) {
                handler.removeCallbacks(runnable);
            }
        }
    }
}
