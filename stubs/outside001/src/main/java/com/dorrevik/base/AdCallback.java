/* Stand-in for the host base library that loads this SDK as a plug-in (the host is not part of this program). */
package com.dorrevik.base;

/** Rewarded-ad results the plug-in reports to the host. */
public interface AdCallback {
    void onAdLoadResult(int code, String message, String adUnitId, String uuid);

    void onAdShowCompleted(int code, String message, String adUnitId, String cpOrderId);
}
