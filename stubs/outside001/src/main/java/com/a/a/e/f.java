/* Stand-in for the obfuscated NoHttp (com.a.a, not served by any registry): its TimeoutError. */
package com.a.a.e;

public class f extends Exception {
    public f(String message) {
        super(message);
    }
}
