package com.u8.control;

/**
 * Result of one ControlModel request, delivered on the main thread. onSuccess gets the reply body
 * of an HTTP 200; onFail gets a JSON text {"statusCode": ..., "message": ...} (statusCode -1 when
 * no reply came).
 */
public interface RequestCallback {
    void onSuccess(String content);

    void onFail(String error);
}
