/* Part of the stand-in for the obfuscated NoHttp (com.a.a): hands a queued request to the configured executor. */
package com.a.a;

public final class Bridge {
    private Bridge() {
    }

    public static String execute(com.a.a.f.d request) throws Exception {
        g_2 config = k.config();
        return config.executor.execute(request, config);
    }
}
