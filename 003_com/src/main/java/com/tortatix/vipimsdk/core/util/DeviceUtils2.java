/*
 * Static helpers that read Build and the default Locale at each call, so nothing is cached; the
 * private constructor blocks instances.
 */
package com.tortatix.vipimsdk.core.util;

import android.os.Build;

import java.util.Locale;

public final class DeviceUtils2 {
    private DeviceUtils2() {
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static Locale getLocale() {
        return Locale.getDefault();
    }

    /** e.g. "zh-CN". */
    public static String getLanguage(Locale locale) {
        // A locale with an empty country, such as new Locale("en"), gives just "en", with no dash.
        return locale.getCountry().isEmpty() ? locale.getLanguage() : locale.getLanguage() + "-" + locale.getCountry();
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}
