/*
 * Stand-in for the obfuscated NoHttp (com.a.a, not served by any registry): its download queue, which
 * k.c() returns. The pay library only holds it; it has no download of its own here.
 */
package com.a.a.d;

import com.a.a.g_2;

public class c {
    private final g_2 config;

    public c(g_2 config) {
        this.config = config;
    }
}
