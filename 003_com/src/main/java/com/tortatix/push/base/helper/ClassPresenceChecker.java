package com.tortatix.push.base.helper;

import android.content.Context;

/** Whether a vendor SDK class is in the app. */
public final class ClassPresenceChecker {
    private ClassPresenceChecker() {
    }

    public static boolean isPresent(Context context, String className) {
        try {
            Class.forName(className, false, context.getClassLoader());
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
