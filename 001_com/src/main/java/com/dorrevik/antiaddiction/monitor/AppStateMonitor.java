/*
 * Tracks whether the app is in the foreground by counting activities that have started and not yet
 * stopped, using lifecycle callbacks registered on the Application. It reports foreground,
 * background and a heartbeat every minute to a single listener. startTrack registers the
 * callbacks, stores the listener and starts the heartbeat, and stopTrack undoes all three. The
 * heartbeat runs on a one-thread scheduled pool. It is restarted on each return to the foreground
 * and cancelled on each move to the background, and each beat fires only while a listener is set.
 */
package com.dorrevik.antiaddiction.monitor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.dorrevik.antiaddiction.util.LogUtil;
import com.dorrevik.antiaddiction.util.Util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * APP状态监测
 */
public class AppStateMonitor {

    private static final String TAG = "appState";
    /**
     * One callbacks object is built in the constructor and reused, so the unregister in startTrack
     * can find and remove an earlier registration of it.
     */
    private Application.ActivityLifecycleCallbacks callbacks = null;//绑定在Application上，实现启动检测
    /**
     * Set by startTrack and cleared by stopTrack; the callbacks and the heartbeat skip their
     * listener calls while it is null.
     */
    private OnAppStateChangedListener listener;
    private ScheduledFuture<?> heartbeatFuture = null;//心跳任务
    private ScheduledExecutorService scheduledExecutorService = null;//心跳任务线程池

    /**
     * Holder idiom: the JVM creates the single instance when Holder is first loaded, which happens
     * on the first call here.
     */
    public static AppStateMonitor getInstance() {
        return Holder.INSTANCE;
    }

    private AppStateMonitor() {
        //监视activity活动状态，用于检测app是否已退出到后台
        callbacks = new SimpleActivityLifecycleCallbacks() {
            // Counts activities that are started and not yet stopped. Example: A starts (1), B
            // opens over it (2), A stops (1) and nothing is reported; B stops (0) and background
            // is reported.
            private int resumeActivityCount = 0;

            @Override
            public void onActivityStarted(Activity activity) {
                super.onActivityStarted(activity);
                // The comparison uses the value before the increment, so only the first start
                // after a zero count reports foreground; the log then prints the new count, 1.
                if (resumeActivityCount++ == 0) {
                    LogUtil.i(TAG, "app foreground " + resumeActivityCount);
                    if (listener != null) {
                        // The heartbeat restarts only when a listener is set, and it gets the
                        // application context so the task does not hold the activity.
                        listener.onAppForeground();
                        //开始心跳检测
                        startHeartbeat(activity.getApplicationContext());
                    }
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                super.onActivityStopped(activity);
                // Decrement, then clamp to 0 below. A stop with no counted start, such as for an
                // activity already started when the callbacks were registered, would otherwise
                // leave the count at -1, and the next start would not report foreground.
                if (--resumeActivityCount <= 0) {
                    LogUtil.i(TAG, "app background " + resumeActivityCount);
                    resumeActivityCount = 0;
                    if (listener != null) {
                        listener.onAppBackground();
                        //停止心跳检测
                        stopHeartbeat();
                    }
                }
            }
        };
    }

    /**
     * 开启app状态检测
     * @param application application对象
     * @param listener  app状态变化监听
     */
    public void startTrack(@NonNull Application application, @NonNull OnAppStateChangedListener listener) {
        // Removing first keeps a repeated startTrack from registering the same object twice, which
        // would deliver every lifecycle event to it twice.
        application.unregisterActivityLifecycleCallbacks(callbacks);
        application.registerActivityLifecycleCallbacks(callbacks);
        this.listener = listener;
        // Starts beating without waiting for an activity start; each beat is still gated by the
        // listener and foreground checks in HeartbeatTask.
        startHeartbeat(application);
    }

    /**
     * 停止app状态监测
     * @param application application对象
     */
    public void stopTrack(@NonNull Application application) {
        application.unregisterActivityLifecycleCallbacks(callbacks);
        listener = null;
        stopHeartbeat();
    }

    /**
     * Replaces any running task: it creates the pool if needed, cancels the old future, then
     * schedules a new task that first runs 60 seconds from now and then every 60 seconds. If
     * scheduling throws, the error is printed and no task is left running.
     */
    private void startHeartbeat(Context context) {
        try {
            initScheduledExecutorService();//初始化线程池
            // Cancelling before scheduling keeps repeated foreground events, or a startTrack while
            // already tracking, from leaving two beats running side by side.
            stopHeartbeat();//关闭之前的心跳任务
            HeartbeatTask heartbeatTask = new HeartbeatTask(context);
            //开始新的心跳任务
            heartbeatFuture = scheduledExecutorService.scheduleAtFixedRate(heartbeatTask, 60, 60, TimeUnit.SECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * cancel(true) also interrupts a beat that is running at that moment; nulling the field makes
     * a second call do nothing.
     */
    private void stopHeartbeat() {
        if (heartbeatFuture != null) {
            try {
                heartbeatFuture.cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            heartbeatFuture = null;
        }
    }

    private class HeartbeatTask implements Runnable {
        private Context context;

        public HeartbeatTask(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            // Runs on the pool thread, so onAppHeartbeat is called off the main thread, and only
            // when Util.isAppForeground also reports true for the stored context.
            if (listener != null && Util.isAppForeground(context)) {
                LogUtil.i(TAG, "app heartbeat");
                listener.onAppHeartbeat();
            }
        }
    }

    /**
     * Created once with a single thread and then kept; stopHeartbeat only cancels tasks, so the
     * same pool serves every restart.
     */
    private void initScheduledExecutorService() {
        if (scheduledExecutorService == null) {
            synchronized (AppStateMonitor.class) {
                if (scheduledExecutorService == null) {
                    scheduledExecutorService = Executors.newScheduledThreadPool(1);
                }
            }
        }
    }

    private static final class Holder {
        private static final AppStateMonitor INSTANCE = new AppStateMonitor();
    }

    /**
     * Empty versions of every lifecycle method, so the anonymous subclass above overrides only
     * started and stopped.
     */
    private static class SimpleActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }

    /**
     * Foreground and background are called from lifecycle callbacks on the main thread; heartbeat
     * is called from the pool thread.
     */
    public interface OnAppStateChangedListener {
        void onAppForeground();

        void onAppBackground();

        void onAppHeartbeat();
    }
}
