/*
 * Runs one HTTP request, GET or POST, and reports its outcome through IHttpCallback.
 */
package com.dorrevik.graphicsver.net;

import java.util.Map;

public interface IHttpExecutor {
    int GET = 0;
    int POST = 1;

    void performRequest(int requestType, String url, Map<String, String> params, Map<String, String> headers, IHttpCallback callback);
}
