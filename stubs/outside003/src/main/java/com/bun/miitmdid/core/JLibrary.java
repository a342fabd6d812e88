// Stand-in for the MSA (mobile security alliance) OAID library's loader (com.bun.miitmdid.core.JLibrary).
package com.bun.miitmdid.core;

import android.content.Context;

public final class JLibrary {
    private static Context context;

    private JLibrary() {
    }

    public static void InitEntry(Context ctx) {
        context = ctx;
    }

    public static boolean isInited() {
        return context != null;
    }
}
