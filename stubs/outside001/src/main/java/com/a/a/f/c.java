/*
 * Stand-in for the obfuscated NoHttp (com.a.a, not served by any registry): its OnResponseListener.
 * The queue calls it on the main thread: onStart, then onSucceed or onFailed, then onFinish.
 */
package com.a.a.f;

public interface c {
    void onStart(int what);

    void onSucceed(int what, h response);

    void onFailed(int what, h response);

    void onFinish(int what);
}
