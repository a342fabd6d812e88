/*
 * Holds the HTTP settings: the timeouts come from Builder, each defaulting to 10 * 1000. The
 * executor and the main-thread Handler are created lazily on first use, and their getters are
 * synchronized so that concurrent first calls create only one of each. newCall binds a request to
 * this config through HttpCallImpl.
 */
package com.tortatix.vipimsdk.net;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class NetConfig {
    /**
     * 连接超时时间
     */
    private int connectTimeout;
    /**
     * 读超时时间
     */
    private int readTimeout;
    /**
     * 线程池
     */
    private ExecutorService executor;
    /**
     * 主线程的Handler
     */
    private Handler mainHandler;


    /**
     * The main handler is not taken from the builder. It is always created lazily by
     * getMainHandler.
     */
    NetConfig(Builder builder) {
        this.connectTimeout = builder.connectTimeout;
        this.readTimeout = builder.readTimeout;
        this.executor = builder.executor;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public Call2 newCall(Request2 request2) {
        return HttpCallImpl.create(this, request2);
    }

    public synchronized ExecutorService getExecutor() {
        if (executor == null) {
            // With 0 core threads, no thread limit and a SynchronousQueue, each task goes straight
            // to an idle thread or a new one. Idle threads end after 60 seconds, so the pool
            // shrinks to nothing when it is not in use.
            executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>(), HttpUtils.newThreadFactory("IMSDK Thread", false));
        }
        return executor;
    }

    synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            // The handler is bound to the main looper, so anything posted through it runs on the
            // UI thread.
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static class Builder {
        private int connectTimeout = 10 * 1000;
        private int readTimeout = 10 * 1000;

        private ExecutorService executor;

        public Builder connectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Builder readTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        /**
         * An executor supplied here replaces the lazy pool. Leaving it null keeps the lazy
         * creation in getExecutor.
         */
        public Builder executor(ExecutorService s) {
            this.executor = s;
            return this;
        }

        public NetConfig build() {
            return new NetConfig(this);
        }

    }
}
