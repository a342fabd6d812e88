/* Stand-in for the obfuscated NoHttp (com.a.a, not served by any registry): its NotFoundCacheError (no cached body to fall back on). */
package com.a.a.e;

public class b extends Exception {
    public b(String message) {
        super(message);
    }
}
