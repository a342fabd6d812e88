/* Stand-in for the QuickSDK host (the aggregation SDK that loads a channel adapter; not served anywhere). */
package com.quicksdk.notifier;

public interface InitNotifier {
    void onSuccess();

    void onFailed(String message, String trace);
}
