/* Stand-in for the obfuscated NoHttp (com.a.a, not served by any registry): its RequestMethod. */
package com.a.a;

public enum q {
    GET, POST, PUT, DELETE, HEAD;

    boolean allowsBody() {
        return this == POST || this == PUT || this == DELETE;
    }
}
