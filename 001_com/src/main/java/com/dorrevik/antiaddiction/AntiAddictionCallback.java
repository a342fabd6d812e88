/*
 * Base callback: every SDK result arrives as a code and a message, with 198, 199 and 200 shared by
 * all sub-interfaces.
 */
package com.dorrevik.antiaddiction;

interface AntiAddictionCallback {
    public static final int CODE_ILLEGAL_PARAM = 198;
    public static final int CODE_INTERNAL_ERROR = 199;
    public static final int CODE_SUCCESS = 200;

    void callback(int code, String msg);
}
