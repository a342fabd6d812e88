/*
 * Maps the second pay check's result onto the task's listener. Code 301 fails with an amount-limit
 * message, and 200 or 199 runs the pending payment. Any other code fails with an
 * operation-forbidden message and is logged.
 */
package com.dorrevik.impl;

import android.util.Log;

import com.dorrevik.antiaddiction.CheckPayCallback;

class RealNameCheckPayCallback implements CheckPayCallback {
    final RealNamePayTask outer;

    RealNameCheckPayCallback(RealNamePayTask outer) {
        this.outer = outer;
    }

    @Override
    public void callback(int code, String msg) {
        if (301 == code) {
            outer.listener.callback(CallbackStatus.FAIL, "支付金额受限。" + msg);
        } else if (200 == code || 199 == code) {
            outer.payRunnable.run();
        } else {
            outer.listener.callback(CallbackStatus.FAIL, "禁止本次操作。" + msg);
            Log.d("ng_daa", "after realname second checkPay：" + code + ", " + msg);
        }
    }
}
