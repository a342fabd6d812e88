package com.dorrevik.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Limits text to a number of character units: an ASCII character is one unit, any other
 * character (e.g. Chinese) two.
 */
public class CharUnitLengthFilter implements InputFilter {

    private final int maxUnits;

    public CharUnitLengthFilter(int maxUnits) {
        this.maxUnits = maxUnits;
    }

    private static int units(char c) {
        return c < 0x80 ? 1 : 2;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
            int dstart, int dend) {
        int used = 0;
        for (int i = 0; i < dest.length(); i++) {
            if (i < dstart || i >= dend) {
                used += units(dest.charAt(i));
            }
        }
        int left = maxUnits - used;
        if (left <= 0) {
            return "";
        }
        int i = start;
        while (i < end) {
            int u = units(source.charAt(i));
            if (u > left) {
                break;
            }
            left -= u;
            i++;
        }
        if (i == end) {
            return null;
        }
        // do not cut a surrogate pair in two
        if (i > start && Character.isHighSurrogate(source.charAt(i - 1))) {
            i--;
        }
        return source.subSequence(start, i);
    }
}
