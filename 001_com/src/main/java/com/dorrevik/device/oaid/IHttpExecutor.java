/*
 * Abstracts request execution; GET and POST are the method codes passed to performRequest.
 */
package com.dorrevik.device.oaid;

import java.util.Map;

interface IHttpExecutor {
    final int GET = 0;
    final int POST = 1;

    public void performRequest(int method, String url, Map<String, String> headers, Map<String, String> params, IHttpCallback callback);
}
