/* Stand-in for the obfuscated NoHttp (com.a.a, not served by any registry): its NetworkError (no connection, I/O failure or an error status). */
package com.a.a.e;

public class a_2 extends Exception {
    public a_2(String message) {
        super(message);
    }
}
