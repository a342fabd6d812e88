package com.bravitor.account.listener;

/**
 * Result of a YdPay payment: statusCode YdPay.PAY_SUCCESS / PAY_FAIL / PAY_CANCEL, message a JSON
 * text {"code", "msg", "orderNo"}.
 */
public interface OnYdPayListener {
    void onPayResult(int statusCode, String message);
}
