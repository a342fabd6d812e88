/*
 * Stand-in for the obfuscated NoHttp (com.a.a, not served by any registry) that the card-pay library
 * calls: its InitializationConfig. g_2.a(context) opens a builder; a(int)/b(int) set the connect and
 * read timeouts, a(cookieStore)/a(cacheStore)/a(executor) the stores and executor, c(int) the retry
 * count, and a() builds the config.
 */
package com.a.a;

import android.content.Context;

public final class g_2 {
    final Context context;
    final int connectTimeout;
    final int readTimeout;
    final com.a.a.a.e cookieStore;
    final com.a.a.b.d cacheStore;
    final m executor;
    final int retry;

    private g_2(Builder b) {
        context = b.context;
        connectTimeout = b.connectTimeout;
        readTimeout = b.readTimeout;
        cookieStore = b.cookieStore != null ? b.cookieStore : new com.a.a.a.e(b.context);
        cacheStore = b.cacheStore != null ? b.cacheStore : new com.a.a.b.d(b.context);
        executor = b.executor != null ? b.executor : new m();
        retry = b.retry;
    }

    public static Builder a(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private int connectTimeout = 10000;
        private int readTimeout = 10000;
        private com.a.a.a.e cookieStore;
        private com.a.a.b.d cacheStore;
        private m executor;
        private int retry;

        private Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        /** Connect timeout in milliseconds. */
        public Builder a(int millis) {
            connectTimeout = millis;
            return this;
        }

        /** Read timeout in milliseconds. */
        public Builder b(int millis) {
            readTimeout = millis;
            return this;
        }

        public Builder a(com.a.a.a.e store) {
            cookieStore = store;
            return this;
        }

        public Builder a(com.a.a.b.d store) {
            cacheStore = store;
            return this;
        }

        public Builder a(m networkExecutor) {
            executor = networkExecutor;
            return this;
        }

        /** How many times a failed request is tried again. */
        public Builder c(int times) {
            retry = Math.max(0, times);
            return this;
        }

        public g_2 a() {
            return new g_2(this);
        }
    }
}
