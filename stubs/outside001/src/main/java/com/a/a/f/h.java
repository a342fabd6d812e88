/*
 * Stand-in for the obfuscated NoHttp (com.a.a, not served by any registry): its Response.
 * b() is the body (a String), c() the exception of a failed request.
 */
package com.a.a.f;

public class h {
    private final d request;
    private final Object result;
    private final Exception exception;
    private final long tookMillis;

    h(d request, Object result, Exception exception, long tookMillis) {
        this.request = request;
        this.result = result;
        this.exception = exception;
        this.tookMillis = tookMillis;
    }

    public Object b() {
        return result;
    }

    public Exception c() {
        return exception;
    }

    public d request() {
        return request;
    }

    public long tookMillis() {
        return tookMillis;
    }
}
