/*
 * Numeric codes 1001 to 1004 and their messages for share failures: empty text, a missing app and
 * a platform with no config key. The send code has no fixed message.
 */
package com.brimemex.oneshare.util;

public final class ShareError {
    public static final int ERROR_CODE_EMPTY_TEXT = 1001;
    public static final String ERROR_MESSAGE_EMPTY_TEXT = "share text is empty";
    public static final int ERROR_CODE_NOT_INSTALLED = 1002;
    public static final String ERROR_MESSAGE_NOT_INSTALLED = "the app to share to is not installed";
    public static final int ERROR_CODE_NOT_CONFIGURED = 1003;
    public static final String ERROR_MESSAGE_NOT_CONFIGURED = "the platform has no key in the share config";
    public static final int ERROR_CODE_SEND = 1004;

    private ShareError() {
    }
}
