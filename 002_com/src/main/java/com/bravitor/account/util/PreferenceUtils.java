package com.bravitor.account.util;

/**
 * The account layer's name for the SDK's preference store: the same store and methods as
 * com.u8.control.PreferenceUtils, so both see one another's values.
 */
public class PreferenceUtils extends com.u8.control.PreferenceUtils {
    private PreferenceUtils() {
    }
}
