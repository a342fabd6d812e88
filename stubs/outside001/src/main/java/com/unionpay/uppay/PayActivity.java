/*
 * Stand-in for UnionPay's cashier activity (billing, not rebuilt). It answers at once through the
 * "pay_result" extra: "cancel" (unpaid), or "fail" without a transaction number; "success" only after a
 * test's own call to setPaidForTest.
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class PayActivity extends Activity {
    private static boolean paid;

    /** Only a test calls this: the next order is reported paid. */
    public static void setPaidForTest(boolean isPaid) {
        paid = isPaid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String tn = getIntent().getStringExtra("tn");
        String result = TextUtils.isEmpty(tn) ? "fail" : paid ? "success" : "cancel";
        paid = false;
        setResult(RESULT_OK, new Intent().putExtra("pay_result", result));
        finish();
    }
}
