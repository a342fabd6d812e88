/*
 * Adds pay-check codes 301 and 302 to the shared result codes.
 */
package com.dorrevik.antiaddiction;

public interface CheckPayCallback extends AntiAddictionCallback {
    public static final int CODE_PAY_LIMIT = 301;
    public static final int CODE_PAY_NEED_REAL_NAME_BY_CP = 302;
}
