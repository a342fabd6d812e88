/*
 * Logs the OneSDK's own pre-order events, such as failure, success and the continue or prohibit
 * alerts, under the same tag as the game analytics. Each public method hands an event name, the
 * order and an optional reason to one shared formatter.
 */
package com.brimemex.onesdk.analytics;

import com.brimemex.onesdk.onesdkcore.openonesdk.OneSDKOrderParams;
import com.brimemex.onesdk.onesdkcore.util.LogUtil;

/** The OneSDK's own order events (pre-order check), written to the analytics log. */
public final class InnerAnalyticsAPI {
    private static final InnerAnalyticsAPI INSTANCE = new InnerAnalyticsAPI();

    public static InnerAnalyticsAPI getInstance() {
        return INSTANCE;
    }

    /**
     * A null params logs empty order and product fields; reason is appended only when not null, so
     * log("PreOrderFail", p, "x") gives "PreOrderFail order=<num> product=<id> reason=x".
     */
    private void log(String event, OneSDKOrderParams params, String reason) {
        LogUtil.i(OneSDKAnalyticsAPI.TAG, event + " order=" + (params == null ? "" : params.getOrderNum())
                + " product=" + (params == null ? "" : params.getProductId())
                + (reason == null ? "" : " reason=" + reason));
    }

    public void logOrder_PreOrderFail(OneSDKOrderParams params, String reason) {
        log("PreOrderFail", params, reason);
    }

    public void logOrder_PreOrderSuccess(OneSDKOrderParams params) {
        log("PreOrderSuccess", params, null);
    }

    public void logOrder_PreOrderContinueAlert(OneSDKOrderParams params) {
        log("PreOrderContinueAlert", params, null);
    }

    public void logOrder_PreOrderContinueConfirm(OneSDKOrderParams params) {
        log("PreOrderContinueConfirm", params, null);
    }

    public void logOrder_PreOrderContinueCancel(OneSDKOrderParams params) {
        log("PreOrderContinueCancel", params, null);
    }

    public void logOrder_PreOrderProhibitAlert(OneSDKOrderParams params, String reason) {
        log("PreOrderProhibitAlert", params, reason);
    }
}
