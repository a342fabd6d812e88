/*
 * Counts a user's online minutes and runs the per-second countdown that ends play. startOnlineLog
 * starts a daemon Timer whose OnlineLogTask adds one minute every 60 s, but only while the screen
 * is on, unlocked and the app is in the foreground. It stores the total encrypted in preferences
 * per source uid and uploads it through BusinessContext. startOnlineRestrict replaces any running
 * countdown with a RestrictOnlineTask on a one-thread scheduled executor, which hands off to
 * BusinessContext.forbidOnline at zero. Both paths report to the SDK's OnTickListener, where -1
 * means stopped.
 */
package com.dorrevik.antiaddiction.state;

import android.content.Context;
import android.text.TextUtils;

import com.dorrevik.antiaddiction.AntiAddictionSdk;
import com.dorrevik.antiaddiction.OnTickListener;
import com.dorrevik.antiaddiction.data.RemainForbidOnLineTimeResultTO;
import com.dorrevik.antiaddiction.util.LogUtil;
import com.dorrevik.antiaddiction.util.PrefUtil;
import com.dorrevik.antiaddiction.util.ThreeDESUtil;
import com.dorrevik.antiaddiction.util.Util;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 记录在线时长，并执行限制在线的倒计时
 */
class StatUtil {

    private static final String KEY_ONLINE_TIME = "daa_online_time";
    private static Timer mTimer;
    private static OnlineLogTask mOnlineLogTask;
    /**
     * Read on the Timer thread in OnlineLogTask.run while setUploadInterval may write it from
     * another thread, hence volatile.
     */
    private static volatile int sUploadInterval = 10; //上传数据周期，分钟
    private static ScheduledExecutorService scheduledExecutorService;
    /**
     * The one active countdown; stopOnlineRestrict cancels it and sets it back to null.
     */
    private static ScheduledFuture<?> restrictOnlineFuture;
    private static final int DEFAULT_UPLOAD_INTERVAL = 10;

    public static void startOnlineRestrict(Context context, RemainForbidOnLineTimeResultTO remainForbidOnLineTimeResultTO) {
        try {
            initScheduledExecutorService();
            // Cancelling first makes a repeated call replace the running countdown instead of
            // adding a second one.
            stopOnlineRestrict();
            RestrictOnlineTask restrictOnlineTask = new RestrictOnlineTask(context, remainForbidOnLineTimeResultTO);
            // One tick per second after a one-second delay; with getSeconds() 3 the listener sees
            // 3, 2, 1, 0 and the fourth tick, at about 4 s, forbids play.
            restrictOnlineFuture = scheduledExecutorService.scheduleAtFixedRate(restrictOnlineTask, 1, 1, TimeUnit.SECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created lazily and reused by every later countdown; nothing here shuts it down.
     */
    private static void initScheduledExecutorService() {
        if (scheduledExecutorService == null) {
            synchronized (StatUtil.class) {
                if (scheduledExecutorService == null) {
                    scheduledExecutorService = Executors.newScheduledThreadPool(1);
                }
            }
        }
    }

    private static class RestrictOnlineTask implements Runnable {

        private Context context;
        private RemainForbidOnLineTimeResultTO remainForbidOnLineTimeResultTO;
        // 本地计时器
        private long countDown = 0L;

        public RestrictOnlineTask(Context context, RemainForbidOnLineTimeResultTO remainForbidOnLineTimeResultTO) {
            this.context = context;
            this.remainForbidOnLineTimeResultTO = remainForbidOnLineTimeResultTO;
            // Starts from the seconds the result object carries; a value of zero or less forbids
            // on the very first tick.
            this.countDown = remainForbidOnLineTimeResultTO.getSeconds();
        }

        @Override
        public void run() {
            LogUtil.i("statUtil", "Restrict Login.." + countDown);
            if (AntiAddictionSdk.getInstance() != null) {
                final OnTickListener onTickListener = AntiAddictionSdk.getInstance().getOnTickListener();
                if (onTickListener != null) {
                    onTickListener.onTickRestrictOnlineCountdown(countDown);
                }
            }
            // Reached after the listener has already been told 0; the thrown exception keeps the
            // scheduled executor from running this task again.
            if (countDown <= 0L) {
                forbidOnline();
                throw new IllegalStateException("end of countdown"); // 抛出异常以终止后续调度
            }
            countDown--;
        }

        private void forbidOnline() {
            // Cancels this task's own future, and because a future was set the listener also
            // receives -1 right after the final 0.
            StatUtil.stopOnlineRestrict();
            if (BusinessContext.getInstance() != null) {
                BusinessContext.getInstance().forbidOnline(remainForbidOnLineTimeResultTO);
            }
        }
    }

    /**
     * Interrupts a running tick via cancel(true); the -1 notice goes out only when a countdown was
     * actually active.
     */
    public static void stopOnlineRestrict() {
        if (restrictOnlineFuture != null) {
            try {
                restrictOnlineFuture.cancel(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            restrictOnlineFuture = null;
            if (AntiAddictionSdk.getInstance() != null) {
                final OnTickListener onTickListener = AntiAddictionSdk.getInstance().getOnTickListener();
                if (onTickListener != null) {
                    onTickListener.onTickRestrictOnlineCountdown(-1);
                }
            }
        }
    }

    /**
     * 在线时长开始记时
     */
    public static void startOnlineLog(Context context) {
        // Any previous Timer is cancelled, and cancelTimerTask reports -1 before the stored total
        // is reported below. A fresh Timer is always built because a cancelled Timer cannot be
        // reused. The first minute is added only 60 s after this call.
        try {
            cancelTimerTask();
            mTimer = new Timer(true);
            mOnlineLogTask = new OnlineLogTask(context.getApplicationContext());
            mTimer.schedule(mOnlineLogTask, 60000L, 60000L);
            // 通知当前在线时长
            if (AntiAddictionSdk.getInstance() != null) {
                final OnTickListener onTickListener = AntiAddictionSdk.getInstance().getOnTickListener();
                if (onTickListener != null) {
                    onTickListener.onTickOnline(getOnlineTime(context));
                }
            }
        } catch (IllegalStateException e) {
            // Timer.schedule throws IllegalStateException when the timer or task was already
            // cancelled or scheduled.
            e.printStackTrace();
        }
    }

    public static void stopOnlineLog() {
        cancelTimerTask();
    }

    /**
     * Fields are left non-null after cancel; startOnlineLog always replaces them, so they are
     * never rescheduled.
     */
    private static void cancelTimerTask() {
        if (mOnlineLogTask != null) {
            mOnlineLogTask.cancel();
        }
        if (mTimer != null) {
            mTimer.cancel();
        }
        if (AntiAddictionSdk.getInstance() != null) {
            final OnTickListener onTickListener = AntiAddictionSdk.getInstance().getOnTickListener();
            if (onTickListener != null) {
                onTickListener.onTickOnline(-1);
            }
        }
    }

    private static class OnlineLogTask extends TimerTask {

        private Context mContext;
        private int count = 0;

        public OnlineLogTask(Context context) {
            mContext = context;
        }

        @Override
        public void run() {
            //锁屏不计时
            if (Util.isScreenKeyguardLocked(mContext)) {
                LogUtil.i("statUtil", "keyguardLocked");
                return;
            }
            //息屏不计时
            if (!Util.isScreenOn(mContext)) {
                LogUtil.i("statUtil", "screen off");
                return;
            }

            //后台不计时
            if (!Util.isAppForeground(mContext)) {
                return;
            }

            // 本地加1分钟并保存
            int onlineTime = getOnlineTime(mContext) + 1;
            saveOnlineTime(mContext, onlineTime);
            LogUtil.d("statUtil", "onlineTime " + onlineTime);
            count++;
            // 时长超过周期则上传
            if (!(count < sUploadInterval && onlineTime < sUploadInterval)) {
                uploadOnlineData(onlineTime);
                count = 0;
            }
            //通知 time tick
            if (AntiAddictionSdk.getInstance() != null) {
                final OnTickListener onTickListener = AntiAddictionSdk.getInstance().getOnTickListener();
                if (onTickListener != null) {
                    onTickListener.onTickOnline(onlineTime);
                }
            }
        }

        /*
                  desc:上报在线时长
                */
        private void uploadOnlineData(int onlineTime) {
            if (BusinessContext.getInstance() != null) {
                BusinessContext.getInstance().uploadOnlineData(onlineTime);
            }
        }
    }

    /**
     * desc:获取本地在线时长数据
     */
    private static int getOnlineTime(Context context) {
        // Key is "daa_online_time_" plus the source uid, and the same uid is the 3DES key. A
        // missing value, a failed decrypt or a non-numeric result all come back as 0.
        String userName = AntiAddictionSdk.getSourceUid();
        String time = PrefUtil.getInstance(context).getString(KEY_ONLINE_TIME + "_" + userName, "");
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        int timeInt = 0;
        String decrypt = ThreeDESUtil.decrypt(userName, time);
        if (TextUtils.isEmpty(decrypt)) {
            return 0;
        } else {
            try {
                timeInt = Integer.parseInt(decrypt);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return timeInt;
    }

    /*
             desc:保存在线时长数据
          */
    static void saveOnlineTime(Context context, int onlineTime) {
        // When encryption returns empty nothing is written, so the previously stored total stays
        // in place.
        String userName = AntiAddictionSdk.getSourceUid();
        String enCode = ThreeDESUtil.encrypt(userName, onlineTime + "");
        if (!TextUtils.isEmpty(enCode)) {
            PrefUtil.getInstance(context).saveString(KEY_ONLINE_TIME + "_" + userName, enCode);
        }
    }

    /**
     * 设置上报时长周期
     *
     * @param interval 单位分钟
     */
    public static void setUploadInterval(int interval) {
        // Zero or negative values fall back to 10 minutes.
        sUploadInterval = interval > 0 ? interval : DEFAULT_UPLOAD_INTERVAL;
    }

}
