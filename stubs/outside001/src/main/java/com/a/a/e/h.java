/* Stand-in for the obfuscated NoHttp (com.a.a, not served by any registry): its UnKnownHostError. */
package com.a.a.e;

public class h extends Exception {
    public h(String message) {
        super(message);
    }
}
