package com.tortatix.vipimsdk.net;

/**
 * Receives a request's outcome: onFailure with the exception, or onSuccess with the response text.
 */
public interface ResponseCallback {

    /**
     * Called when the request fails.
     */
    void onFailure(Exception e);


    /**
     * Called with the response when the request succeeds.
     */
    void onSuccess(String response);

}
