/*
 * Stores consent as a flag in a private SharedPreferences file. save only ever writes true, and
 * isAgreed reads false when nothing was saved.
 */
package com.brimemex.userterm.util;

import android.content.Context;

/** Remembers that the player agreed to the user terms. */
public final class UserTermStorage {
    private static final String PREFS = "userterm";
    private static final String KEY_AGREED = "agreed";

    private UserTermStorage() {
    }

    /**
     * A null context is skipped silently. apply writes to disk asynchronously, while later reads
     * in the same process already see the value.
     */
    public static void save(Context context) {
        if (context == null) {
            return;
        }
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_AGREED, true).apply();
    }

    public static boolean isAgreed(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_AGREED, false);
    }
}
