// Stand-in for the anti-addiction SDK's com.brimemex.fatigue.util.ContextUtil, written from 003's callers.
package com.brimemex.fatigue.util;

import android.app.Activity;
import android.content.Context;

public final class ContextUtil {
    private ContextUtil() {
    }

    /** False for a null context or a finishing/destroyed activity. */
    public static boolean isValid(String tag, Context context) {
        if (context == null) {
            Logger2.warn(tag, "context is null");
            return false;
        }
        if (context instanceof Activity) {
            Activity a = (Activity) context;
            return !a.isFinishing() && !a.isDestroyed();
        }
        return true;
    }
}
