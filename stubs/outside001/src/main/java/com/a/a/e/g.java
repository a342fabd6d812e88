/* Stand-in for the obfuscated NoHttp (com.a.a, not served by any registry): its URLError (a malformed URL). */
package com.a.a.e;

public class g extends Exception {
    public g(String message) {
        super(message);
    }
}
