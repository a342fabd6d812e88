/*
 * Stand-in for the ipaynow pay plug-in (WeChat pay through ipaynow; billing, not rebuilt). Every order
 * answers unpaid (respCode 02, cancelled), unless a test's own call to setPaidForTest says the next order
 * is paid (00). An order with no parameters fails (01).
 */
package com.ipaynow.plugin.api;

import android.app.Activity;
import android.text.TextUtils;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;

public class IpaynowPlugin {
    private static final IpaynowPlugin INSTANCE = new IpaynowPlugin();
    private static boolean paid;
    private ReceivePayResult receiver;

    public static IpaynowPlugin getInstance() {
        return INSTANCE;
    }

    /** Only a test calls this: the next order is reported paid. */
    public static void setPaidForTest(boolean isPaid) {
        paid = isPaid;
    }

    public IpaynowPlugin init(Activity activity) {
        return this;
    }

    public IpaynowPlugin setCallResultReceiver(ReceivePayResult receiver) {
        this.receiver = receiver;
        return this;
    }

    public void pay(String preSignStr) {
        ResponseParams result = new ResponseParams();
        if (TextUtils.isEmpty(preSignStr)) {
            result.respCode = "01";
            result.errorCode = "PE002";
            result.respMsg = "no order parameters";
        } else if (paid) {
            result.respCode = "00";
            result.respMsg = "success";
        } else {
            result.respCode = "02";
            result.respMsg = "cancel";
        }
        paid = false;
        if (receiver != null) {
            receiver.onIpaynowTransResult(result);
        }
    }
}
