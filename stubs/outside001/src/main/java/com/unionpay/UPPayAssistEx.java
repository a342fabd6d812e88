/*
 * Stand-in for the UnionPay pay control (billing, not rebuilt). It opens the stand-in cashier
 * com.unionpay.uppay.PayActivity for a result, as the real control does; that activity answers through
 * the "pay_result" extra.
 */
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

public class UPPayAssistEx {
    public static final int REQUEST_CODE = 10;

    public static int startPay(Context context, String spId, String sysProvider, String tn, String mode) {
        return startPayByJAR(context, PayActivity.class, spId, sysProvider, tn, mode);
    }

    public static int startPayByJAR(Context context, Class<?> payActivity, String spId, String sysProvider, String tn, String mode) {
        Intent intent = new Intent(context, payActivity).putExtra("tn", tn).putExtra("mode", mode);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
        } else {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        return 0;
    }
}
