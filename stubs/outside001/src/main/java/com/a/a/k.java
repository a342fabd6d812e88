/*
 * Stand-in for the obfuscated NoHttp (com.a.a, not served by any registry) that the card-pay library
 * calls: the NoHttp entry. a(config) initialises it, a(threads) makes a request queue, a(url, method)
 * a String request, c() the download queue.
 */
package com.a.a;

public final class k {
    private static volatile g_2 config;

    private k() {
    }

    public static void a(g_2 configuration) {
        config = configuration;
    }

    static g_2 config() {
        if (config == null) {
            throw new IllegalStateException("NoHttp is not initialized: call k.a(g_2) first");
        }
        return config;
    }

    public static com.a.a.f.g a(int threadCount) {
        com.a.a.f.g queue = new com.a.a.f.g(threadCount);
        return queue;
    }

    public static com.a.a.f.d a(String url, q method) {
        return new com.a.a.f.d(url, method);
    }

    public static com.a.a.d.c c() {
        return new com.a.a.d.c(config());
    }
}
