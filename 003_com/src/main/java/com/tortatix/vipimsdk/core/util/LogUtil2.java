package com.tortatix.vipimsdk.core.util;

import android.util.Log;

/**
 * 日志工具类
 */

public final class LogUtil2 {

    private static String tag = "KeFuSDK";
    /**
     * Off by default: every method below does nothing until setEnabled(true).
     */
    private static boolean enabled = false;

    /**
     * 设置Log标Tag
     *
     * @param tag 标签
     */

    public static void setTag(String tag) {
        // The tag applies to every later log call.
        LogUtil2.tag = tag;
    }

    /**
     * 输出debug
     *
     * @param fmt "%s: %s"
     * @param arg "tag", "msg"
     */
    public static void debug(String fmt, Object... arg) {
        // fmt is a format string, so text holding a literal '%' must be written '%%' or passed as
        // an argument. Formatting is skipped when disabled, but the arguments are still built.
        if (enabled) {
            Log.d(tag, String.format(fmt, arg));
        }
    }

    /**
     * 输出error
     *
     * @param e   Throwable
     * @param fmt "%s: %s"
     * @param arg "tag", "msg"
     */
    public static void error(Throwable e, String fmt, Object... arg) {
        if (enabled) {
            Log.e(tag, String.format(fmt, arg), e);
        }
    }

    /**
     * 是否打印log
     *
     * @param flag true：打印 false：不打印
     */
    public static void setEnabled(boolean flag) {
        LogUtil2.enabled = flag;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * 输出info
     *
     * @param fmt "%s: %s"
     * @param arg "tag", "msg"
     */
    public static void info(String fmt, Object... arg) {
        if (enabled) {
            Log.i(tag, String.format(fmt, arg));
        }
    }

    /**
     * 输出verbose
     *
     * @param fmt "%s: %s"
     * @param arg "tag", "msg"
     */
    public static void verbose(String fmt, Object... arg) {
        if (enabled) {
            Log.v(tag, String.format(fmt, arg));
        }
    }

    /**
     * 输出warn
     *
     * @param fmt "%s: %s"
     * @param arg "tag", "msg"
     */
    public static void warn(String fmt, Object... arg) {
        if (enabled) {
            Log.w(tag, String.format(fmt, arg));
        }
    }

    /** Switches logging on or off (same as setEnabled). */
    public static void setDebug(boolean flag) {
        setEnabled(flag);
    }

    /** Logs the text as it is (no format). */
    public static void d(String msg) {
        debug("%s", msg);
    }
}
