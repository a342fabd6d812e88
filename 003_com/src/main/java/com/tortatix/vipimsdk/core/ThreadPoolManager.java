/*
 * One process-wide fixed pool of three threads, created with the class; any tasks beyond three
 * wait in its queue until a thread frees up.
 */
package com.tortatix.vipimsdk.core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The customer-service SDK's worker threads (downloads). */
public final class ThreadPoolManager {
    private static final ThreadPoolManager INSTANCE = new ThreadPoolManager();
    private final ExecutorService executor = Executors.newFixedThreadPool(3);

    public static ThreadPoolManager getInstance() {
        return INSTANCE;
    }

    public ExecutorService getExecutor() {
        return executor;
    }
}
