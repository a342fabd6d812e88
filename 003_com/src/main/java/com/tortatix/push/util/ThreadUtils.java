package com.tortatix.push.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The push SDK's worker thread for blocking calls. */
public final class ThreadUtils {
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor();

    private ThreadUtils() {
    }

    public static void execute(Runnable task) {
        WORKER.execute(task);
    }
}
