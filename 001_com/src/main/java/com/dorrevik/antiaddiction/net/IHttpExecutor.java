/*
 * Pluggable HTTP transport: requestType is GET (0) or POST (1), and the outcome goes to the
 * callback.
 */
package com.dorrevik.antiaddiction.net;

import java.util.Map;

public interface IHttpExecutor {
    int GET = 0;
    int POST = 1;

    void performRequest(int requestType, String url, Map<String, String> headers, Map<String, String> params, IHttpCallback callback);
}
