package com.tortatix.vipimsdk.net;

/** Which HTTP methods carry a request body. */
public final class HttpMethod {
    private HttpMethod() {
    }

    public static boolean requiresBody(String method) {
        return "POST".equals(method) || "PUT".equals(method) || "PATCH".equals(method);
    }

    public static boolean permitsBody(String method) {
        return !("GET".equals(method) || "HEAD".equals(method));
    }

    /** Whether the connection is opened for output (a body may be written). */
    public static boolean permitsOutput(String method) {
        return permitsBody(method);
    }
}
