/*
 * Counts the minutes this app spends in the foreground for the current source uid and reports them
 * to AntiAddictionSdk. startOnlineLog replaces any running timer with a daemon Timer whose
 * OnlineLogTask fires every 60 seconds. Each tick checks the top task's package, reads the stored
 * total, adds one and writes it back. The total is kept in preferences under a uid-suffixed key,
 * encrypted with ThreeDESUtil using that uid, so reads and writes must see the same uid.
 */
package com.dorrevik.antiaddiction;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.dorrevik.antiaddiction.util.PrefUtil;
import com.dorrevik.antiaddiction.util.ThreeDESUtil;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

class StatUtil {
    private static final String KEY_ONLINE_TIME = "daa_online_time";

    private static Timer mTimer;
    private static OnlineLogTask mOnlineLogTask;

    public static void startOnlineLog(Context context) {
        try {
            cancelTimerTask();
            // A cancelled Timer cannot schedule again, so each start builds a new daemon timer,
            // which does not keep the process alive on its own.
            mTimer = new Timer(true);
            mOnlineLogTask = new OnlineLogTask(context.getApplicationContext());
            //每隔60s检测一次
            mTimer.schedule(mOnlineLogTask, 60000L, 60000L);
        } catch (IllegalStateException e) {
            // schedule throws this if the timer or task is already cancelled or scheduled; it is
            // only logged, and no logging runs.
            e.printStackTrace();
        }
    }

    public static void stopOnlineLog() {
        cancelTimerTask();
    }

    private static void cancelTimerTask() {
        if (mOnlineLogTask != null) {
            mOnlineLogTask.cancel();//将原任务从队列中移除
        }
        if (mTimer != null) {
            mTimer.cancel();//终止定时器
        }
    }

    /**
     * Returns 0 when nothing is stored, decryption gives empty text, or the text is not an
     * integer.
     */
    private static int getOnlineTime(Context context) {
        String uid = AntiAddictionSdk.getSourceUid();
        String onlineTime = PrefUtil.getInstance(context).getString(KEY_ONLINE_TIME + "_" + uid, "");
        //首次为""
        if (TextUtils.isEmpty(onlineTime)) {
            return 0;
        }
        //将获取得到的在线时间解密
        String realOnlineTime = ThreeDESUtil.decrypt(uid, onlineTime);
        if (TextUtils.isEmpty(realOnlineTime)) {
            return 0;
        }
        //将在线时长读取出来
        int onlineTimeInt = 0;
        try {
            onlineTimeInt = Integer.parseInt(realOnlineTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return onlineTimeInt;
    }

    static void saveOnlineTime(Context context, int onlineTime) {
        String uid = AntiAddictionSdk.getSourceUid();
        //用uid加密在线时长
        String realOnlineTime = ThreeDESUtil.encrypt(uid, onlineTime + "");
        // If encryption yields empty text, nothing is written and the previous total stays.
        if (!TextUtils.isEmpty(realOnlineTime)) {
            PrefUtil.getInstance(context).saveString(KEY_ONLINE_TIME + "_" + uid, realOnlineTime);
        }
    }

    /***
     * 获得正在运行的任务栈顶部应用的包名
     * ActivityManager.getRunningTasks (int maxNum)
     * 返回当前前面正在运行的任务栈，系统会根据 栈的活跃时间最近使用的顺序来排序
     */
    private static String getTopApp(Context context) {
        //获得活动管理器
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        //返回一个正在运行的task的list顺序是由最近被执行的到最早被执行的
        List<ActivityManager.RunningTaskInfo> infos = am.getRunningTasks(1);
        if (infos != null && !infos.isEmpty()) {
            //getTopActivity()返回在这个任务顶部一个活动
            return infos.get(0).topActivity.getPackageName();
        }
        // A null result never equals the package name in run, so that tick is skipped.
        return null;
    }

    private static class OnlineLogTask extends TimerTask {
        private Context mContext;
        /**
         * Lives only in this task instance, so a restart begins at 0 while the stored total
         * carries over.
         */
        private int count = 0;

        public OnlineLogTask(Context context) {
            mContext = context;
        }

        @Override
        public void run() {
            String topPackage = getTopApp(mContext);
            //查看前端的是否为当前包名，也就是说前端APP是否为当前这个游戏
            if (!TextUtils.equals(topPackage, mContext.getPackageName())) {
                return;
            }
            int onlineTime = getOnlineTime(mContext);
            onlineTime++;
            saveOnlineTime(mContext, onlineTime);
            System.out.println("jsh--onlineTime " + onlineTime);
            // Example: stored 9 becomes 10, so this tick uploads; the stored total is not reset
            // here, so every later foreground tick uploads as well.
            count++;
            /**
             * 累计在线时长达到10分钟或本任务计数达到10次时上报
             */
            if (count >= 10 || onlineTime >= 10) {
                uploadOnlineData(onlineTime);
                count = 0;
            }
        }

        private void uploadOnlineData(int onlineTime) {
            // Without an SDK instance the upload is skipped, but this minute has already been
            // saved.
            if (AntiAddictionSdk.getInstance() != null) {
                AntiAddictionSdk.getInstance().uploadOnlineData(onlineTime);
            }
        }
    }
}
