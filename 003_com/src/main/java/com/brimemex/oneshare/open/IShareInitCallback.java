/*
 * Reports whether share setup finished, with a message on failure.
 */
package com.brimemex.oneshare.open;

public interface IShareInitCallback {
    void onInitSucceed();

    void onInitFailed(String msg);
}
