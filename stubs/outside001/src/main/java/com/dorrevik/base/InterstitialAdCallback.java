/* Stand-in for the host base library that loads this SDK as a plug-in (the host is not part of this program). */
package com.dorrevik.base;

/** Interstitial and banner ad results the plug-in reports to the host. */
public interface InterstitialAdCallback {
    void onInterAdLoadResult(int code, String message, String adUnitId, String uuid);

    void onInterAdShow(String adUnitId, String cpOrderId);

    void onInterAdClosed(int code, String message, String adUnitId, String cpOrderId);
}
