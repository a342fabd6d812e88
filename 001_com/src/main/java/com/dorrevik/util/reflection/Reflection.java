package com.dorrevik.util.reflection;

import android.content.Context;
import android.os.Build;

import java.lang.reflect.Method;

/**
 * Lifts the hidden-API restriction of Android 9+ for this process, so the promotion proxies can
 * reach framework internals by reflection. It asks VMRuntime (reached through reflection on
 * Class's own methods, which the restriction does not cover) to exempt every member.
 */
public class Reflection {

    /** Unsealed, or nothing to do. */
    public static final int OK = 0;
    /** The runtime refused or is not ART. */
    public static final int FAILED = -1;

    private static int sUnsealed = Integer.MIN_VALUE;

    public static synchronized int unseal(Context context) {
        if (Build.VERSION.SDK_INT < 28) {
            return OK;
        }
        if (sUnsealed != Integer.MIN_VALUE) {
            return sUnsealed;
        }
        try {
            Method forName = Class.class.getDeclaredMethod("forName", String.class);
            Method getDeclaredMethod = Class.class.getDeclaredMethod("getDeclaredMethod",
                    String.class, Class[].class);
            Class<?> vmRuntimeClass = (Class<?>) forName.invoke(null, "dalvik.system.VMRuntime");
            Method getRuntime = (Method) getDeclaredMethod.invoke(vmRuntimeClass, "getRuntime", null);
            Method setHiddenApiExemptions = (Method) getDeclaredMethod.invoke(vmRuntimeClass,
                    "setHiddenApiExemptions", new Class[] { String[].class });
            Object runtime = getRuntime.invoke(null);
            // "L" is the prefix of every class descriptor
            setHiddenApiExemptions.invoke(runtime, new Object[] { new String[] { "L" } });
            sUnsealed = OK;
        } catch (Throwable e) {
            sUnsealed = FAILED;
        }
        return sUnsealed;
    }
}
