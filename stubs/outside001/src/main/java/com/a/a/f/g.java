/*
 * Stand-in for the obfuscated NoHttp (com.a.a, not served by any registry): its RequestQueue.
 * add(what, request, listener) runs the request on one of the queue's threads and reports to the
 * listener on the main thread.
 */
package com.a.a.f;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class g {
    private final ExecutorService workers;
    private final Handler main = new Handler(Looper.getMainLooper());

    public g(int threadCount) {
        final AtomicInteger n = new AtomicInteger();
        // A count below 1 still gives one thread.
        workers = Executors.newFixedThreadPool(Math.max(1, threadCount), new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "nohttp-" + n.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        });
    }

    public void add(final int what, final d request, final c listener) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) listener.onStart(what);
            }
        });
        workers.execute(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                Object body = null;
                Exception error = null;
                try {
                    body = com.a.a.Bridge.execute(request);
                } catch (Exception e) {
                    error = e;
                }
                final h response = new h(request, body, error, System.currentTimeMillis() - start);
                final boolean ok = error == null;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // A canceled request still gets onStart and still runs on its worker, but
                        // gets no onSucceed, onFailed or onFinish.
                        if (listener == null || request.isCanceled()) return;
                        if (ok) {
                            listener.onSucceed(what, response);
                        } else {
                            listener.onFailed(what, response);
                        }
                        listener.onFinish(what);
                    }
                });
            }
        });
    }

    public void stop() {
        workers.shutdownNow();
    }
}
