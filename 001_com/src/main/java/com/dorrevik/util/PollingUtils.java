/*
 * Runs recurring jobs on one shared single-thread scheduler, keyed by name so each name has at
 * most one live job. startPollingService repeatedly starts a given service with an action, and for
 * PollingService also adds a once-a-minute token check that opens TokenErrorFragment when the
 * server answers with code 2099. The scheduler is created lazily by schedule and shut down by
 * stopPollingService once no named jobs remain, so a later start builds a fresh one.
 */
package com.dorrevik.util;

import android.content.Context;
import android.content.Intent;

import com.dorrevik.android.volley.Response;
import com.dorrevik.data.UriHelper;
import com.dorrevik.data.request.GsonRequest;
import com.dorrevik.data.request.RequestManager;
import com.dorrevik.data.to.BaseTO;
import com.dorrevik.data.to.UserTO;
import com.dorrevik.fragment.TokenErrorFragment;
import com.dorrevik.impl.Dorrevik;
import com.dorrevik.service.PollingService;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class PollingUtils {

    public static final String KEY_CHECK_TOKEN_TASK = "CheckTokenTask";

    /**
     * Maps task names (a class name or KEY_CHECK_TOKEN_TASK) to their futures; its emptiness
     * decides when the executor is shut down.
     */
    private static Map<String, ScheduledFuture<?>> sPollingTasks = new HashMap<>();
    private static volatile ScheduledExecutorService scheduledExecutorService = null;

    @SuppressWarnings("rawtypes")
    public static void startPollingService(Context context, int seconds, Class<?> tasker, String action) {
        String pollingTaskName = tasker.getName();
        // An initial delay of 0 starts the service at once, then again every given number of
        // seconds.
        schedule(pollingTaskName, new PollingTask(context, tasker, action), 0, seconds, TimeUnit.SECONDS);
        if(pollingTaskName.equals(PollingService.class.getName())){
            // Both delay and period are CHECK_TOKEN_INTERVAL minutes, so the first check runs one
            // minute after start.
            schedule(KEY_CHECK_TOKEN_TASK, new CheckTokenTask(context), CHECK_TOKEN_INTERVAL, CHECK_TOKEN_INTERVAL, TimeUnit.MINUTES);
        }
    }

    public static void stopPollingService(Context context, Class<?> tasker, String action) {
        String pollingTaskName = tasker.getName();
        cancel(pollingTaskName);
        if(pollingTaskName.equals(PollingService.class.getName())){
            cancel(KEY_CHECK_TOKEN_TASK);
        }
        if(sPollingTasks.isEmpty() && scheduledExecutorService != null){
            try {
                scheduledExecutorService.shutdownNow();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared so the next schedule call builds a new executor, since a shut-down executor
            // rejects new tasks.
            scheduledExecutorService = null;
        }
    }

    private static void schedule(String taskName, Runnable runnable, long initialDelay, long period, TimeUnit unit) {
        initScheduledExecutorService();
        // Cancelling any task with the same name first means calling start again replaces the
        // schedule instead of running two copies.
        cancel(taskName);
        try {
            ScheduledFuture<?> task = scheduledExecutorService.scheduleAtFixedRate(runnable, initialDelay, period, unit);
            sPollingTasks.put(taskName, task);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void cancel(String taskName) {
        ScheduledFuture<?> task = sPollingTasks.remove(taskName);
        if(task != null) {
            try {
                // Passing true interrupts the job if it is running at that moment.
                task.cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void initScheduledExecutorService() {
        if (scheduledExecutorService == null) {
            synchronized (StatUtil.class) {
                if (scheduledExecutorService == null) {
                    scheduledExecutorService = Executors.newScheduledThreadPool(1);
                }
            }
        }
    }


    private static final int CHECK_TOKEN_INTERVAL = 1;
    private static final int CODE_TOKEN_ERROR = 2099;

    private static class CheckTokenTask implements Runnable {

        private Context context;

        CheckTokenTask(Context context) {
            // Keeps the application context because the task goes on running on the scheduler
            // after the caller has returned.
            this.context = context.getApplicationContext();
        }

        @Override
        public void run() {
            UserTO user = Util.getUserTO(context);
            // Without a logged-in user there is no token to check, so this tick is skipped.
            if (user == null) {
                return;
            }
            String checkTokenUrl = UriHelper.getCheckTokenUrl(context, user.getAccessToken(), user.getMid());
            Response.Listener<BaseTO> listener = new Response.Listener<BaseTO>() {
                @Override
                public void onResponse(BaseTO baseTO) {
                    if (baseTO != null && baseTO.getMsgCode() == CODE_TOKEN_ERROR) {
                        LogUtil.e("checkTokenTask token error " + baseTO.getMsgDesc());
                        // The fragment needs a live activity; with none the token error is only
                        // logged.
                        if(Dorrevik.getInstance() == null || Dorrevik.getInstance().mActivity == null){
                            return;
                        }
                        String content = baseTO.getRespDesc();
                        TokenErrorFragment.open(Dorrevik.getInstance().mActivity, content);
                    }
                }
            };
            // The request is a POST with a null error listener, so a failed request produces no
            // callback here.
            GsonRequest<BaseTO> request = new GsonRequest<>(GsonRequest.Method.POST, checkTokenUrl, listener, null, null, BaseTO.class);
            RequestManager.startRequest(context, request);
        }
    }

    @SuppressWarnings("rawtypes")
    private static class PollingTask implements Runnable {

        private Context context;
        private Class<?> tasker;
        private String action;

        public PollingTask(Context context, Class<?> tasker, String action) {
            this.context = context.getApplicationContext();
            this.tasker = tasker;
            this.action = action;
        }

        @Override
        public void run() {
            try {
                Intent intent = new Intent(context, tasker);
                intent.setAction(action);
                // Each tick sends the action to the service again; an exception such as a refused
                // start is printed and caught, so the fixed-rate schedule keeps running.
                context.startService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
