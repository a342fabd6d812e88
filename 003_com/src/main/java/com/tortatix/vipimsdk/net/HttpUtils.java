package com.tortatix.vipimsdk.net;

import com.tortatix.vipimsdk.core.util.LogUtil2;

import java.io.Closeable;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadFactory;

/**
 * @Description 工具方法
 */
public class HttpUtils {
    /**
     * Shared charset used when decoding response bodies.
     */
    public static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * URL decode.
     *
     * @param s
     * @return decoded string
     */
    public static String urlDecode(String s) {
        // Null or empty input returns "" without decoding. A decode failure is logged and also
        // returns "", so callers cannot tell a failure from empty input.
        if (s == null || s.length() == 0)
            return "";

        String result = "";
        try {
            result = URLDecoder.decode(s, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            LogUtil2.error(e, "decode error: " + s + "\n" + e.getMessage());
        } catch (Exception e) {
            LogUtil2.error(e, "decode error: " + s + "\n" + e.getMessage());
        }
        return result;
    }

    /**
     * String.format()<br>
     * @param format
     * @param args
     * @return
     */
    public static String format(String format, Object... args) {
        // Locale.US fixes the number format whatever the device locale, e.g. "%.1f" of 1.5 always
        // gives "1.5", not "1,5".
        return String.format(Locale.US, format, args);
    }

    /**
     * Returns an immutable copy of {@code list}.
     * @param list
     * @param <T>
     * @return
     */
    public static <T> List<T> unmodifiableList(List<T> list) {
        // The list is copied first, so later changes to the source list do not show through.
        return Collections.unmodifiableList(new ArrayList<T>(list));
    }

    /**
     * Return a {@link ThreadFactory} that names each created thread {@code name} and marks the thread daemon flag to
     * {@code daemon}.
     *
     * @param name
     * @param daemon
     * @return
     */
    public static ThreadFactory newThreadFactory(final String name, final boolean daemon) {
        return new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                // Every thread from this factory gets the same name.
                Thread result = new Thread(runnable, name);
                result.setDaemon(daemon);
                return result;
            }
        };
    }

    /**
     * Closes {@code closeable}, ignoring any checked exceptions. Does nothing if {@code closeable} is null.
     *
     * @param closeable
     */
    public static void closeQuietly(Closeable closeable) {
        // Only IOException is swallowed; runtime exceptions from close() still propagate.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * URL encode.
     *
     * @param s
     * @return encoded string
     */
    public static String urlEncode(String s) {
        if (s == null || s.length() == 0)
            return "";

        String result = "";
        try {
            // This is form encoding: a space becomes "+" and "/" becomes "%2F".
            result = URLEncoder.encode(s, "UTF-8");

        } catch (UnsupportedEncodingException e) {
            LogUtil2.error(e, "encode error: " + s + "\n" + e.getMessage());
        } catch (Exception e) {
            LogUtil2.error(e, "encode error: " + s + "\n" + e.getMessage());
        }
        return result;
    }
}
