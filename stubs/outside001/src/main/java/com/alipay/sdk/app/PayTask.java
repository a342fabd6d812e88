/*
 * Stand-in for the Alipay SDK's pay task (billing; Alipay is not rebuilt). Every order answers unpaid (the
 * user left the cashier: resultStatus 6001), unless a test's own call to setPaidForTest says the next
 * order is paid (9000). Results use Alipay's "resultStatus={..};memo={..};result={..}" form.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import com.alipay.sdk.util.H5PayResultModel;

public class PayTask {
    private static boolean paid;

    public PayTask(Activity activity) {
    }

    /** Only a test calls this: the next order is reported paid. */
    public static void setPaidForTest(boolean isPaid) {
        paid = isPaid;
    }

    private static String nextStatus() {
        String status = paid ? "9000" : "6001";
        paid = false;
        return status;
    }

    public String pay(String orderInfo, boolean showLoading) {
        String status = nextStatus();
        String memo = "9000".equals(status) ? "" : "用户中途取消";
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + ("9000".equals(status) ? orderInfo : "") + "}";
    }

    /**
     * Takes over an Alipay mobile-web pay URL (one on an alipay host) and reports its result; any other
     * URL is left to the caller's web view.
     */
    public boolean payInterceptorWithUrl(String url, boolean showLoading, H5PayCallback callback) {
        if (url == null || !url.contains("alipay")) {
            return false;
        }
        callback.onPayResult(new H5PayResultModel(nextStatus(), url));
        return true;
    }
}
