/*
 * Small string helpers: a null-or-empty test and the first regex match.
 */
package com.tortatix.push.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringUtils2 {
    private StringUtils2() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** The first match of regex in text, or null. */
    public static String match(String regex, String text) {
        if (text == null) {
            return null;
        }
        // The pattern is compiled on every call, and an invalid regex throws
        // PatternSyntaxException.
        Matcher m = Pattern.compile(regex).matcher(text);
        return m.find() ? m.group() : null;
    }
}
