package com.dorrevik.sdk;

import android.content.Context;

import com.qihoo360.replugin.b_2;

public class ContextResolver {
    /**
     * Tries b_2.a() first, then the given context, then b_2.c(). The result can still be null if
     * all three are null.
     */
    public static Context getPluginContext(Context context) {
        Context ctx = b_2.a();
        if (ctx != null) { return ctx; }
        if (context != null) { return context; }
        return b_2.c();
    }

    /**
     * Same chain in the opposite order: b_2.c() first and b_2.a() last.
     */
    public static Context getHostContext(Context context) {
        Context ctx = b_2.c();
        if (ctx != null) { return ctx; }
        if (context != null) { return context; }
        return b_2.a();
    }
}
