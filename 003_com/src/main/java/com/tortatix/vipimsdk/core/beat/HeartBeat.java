/*
 * Runs a periodic liveness check over a MessageDispatcher. start registers a listener that raises
 * beatReceived when a KEFU_STATUS_ONLINE reply arrives. It also schedules a Timer task that sends
 * a heartbeat each interval, reads the flag and the missed count, and posts true or false to
 * connection.onHeartBeatResult on the main handler. The two atomics are shared between the
 * listener's thread and the timer thread.
 */
package com.tortatix.vipimsdk.core.beat;

import com.sdk.mxsdk.bean.MXMessage;
import com.tortatix.vipimsdk.SingleMessageListener;
import com.tortatix.vipimsdk.core.KeFuCore;
import com.tortatix.vipimsdk.core.MessageDispatcher;
import com.tortatix.vipimsdk.core.util.LogUtil2;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 心跳协议
 */
public class HeartBeat {

    private final MessageDispatcher connection;
    /**
     * Ticks since the last acknowledged check. The timer caps it at retryCount once failure has
     * been reported.
     */
    private final AtomicInteger missedCount = new AtomicInteger(0);
    /**
     * Set by the listener and cleared by the timer task. It covers the replies received since the
     * previous check.
     */
    private final AtomicBoolean beatReceived = new AtomicBoolean(false);
    private Timer timer;
    private SingleMessageListener listener;

    public HeartBeat(MessageDispatcher connection) {
        this.connection = connection;
    }

    private void registerListener() {
        listener = new SingleMessageListener() {
            @Override
            public void onRecNewSingleMessage(MXMessage msg) {
                if (BeatMessages.isKefuStatusOnline(msg)) {
                    // 心跳返回的数据
                    LogUtil2.debug(("commonBeatMsg: " + msg).replace("%", "%%"));
                    beatReceived.set(true);
                }
            }
        };

        connection.addSingleMessageListener(listener);
    }

    private void unregisterListener() {
        connection.removeSingleMessageListener(listener);
    }

    public void start() {
        // Stopping first means a second start cancels the old timer and removes the old listener,
        // so no duplicate beats or listeners remain.
        stop();
        registerListener();
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                BeatMessages.sendHeartBeat();
                missedCount.addAndGet(1);
                // Worked example: with a send limit of 2, retryCount is 3. Silent ticks 1 and 2
                // report nothing. Tick 3 posts false, and the count is then pinned at 3, so every
                // later silent tick posts false again.
                int retryCount = KeFuCore.INSTANCE.getConfig().getHeartLimitSendCount() + 1;
                // One reply posts true and resets both the counter and the flag, which clears any
                // run of misses.
                if (beatReceived.get()) {
                    KeFuCore.INSTANCE.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            connection.onHeartBeatResult(true);
                        }
                    });
                    missedCount.set(0);
                    beatReceived.set(false);
                } else if (missedCount.get() >= retryCount) {
                    KeFuCore.INSTANCE.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            connection.onHeartBeatResult(false);
                        }
                    });
                    missedCount.set(retryCount);
                }
            }
        };

        // A delay of 0 sends the first beat at once. After that, the period is heartInter, with
        // each run timed from the previous one.
        timer.schedule(timerTask, 0, KeFuCore.INSTANCE.getConfig().getHeartInter());
    }

    /**
     * A cancelled Timer cannot be reused, which is why start always creates a new one.
     */
    public void stop() {
        if (timer != null) {
            timer.cancel();
        }
        unregisterListener();
    }
}
