/*
 * Receives an HTTP request's outcome: the response text, or an error code and message.
 */
package com.dorrevik.graphicsver.net;

public interface IHttpCallback {
    void onSuccess(String response);

    void onFailure(int errCode, String msg);
}
