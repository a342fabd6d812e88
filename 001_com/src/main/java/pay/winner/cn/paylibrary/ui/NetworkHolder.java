/*
 * Keeps one lazily built instance each from k.a(10) and k.c() and returns it to every caller.
 * reset drops both, so the next getter call builds new ones, and synchronization limits creation
 * to once per reset.
 */
package pay.winner.cn.paylibrary.ui;

import com.a.a.d.c;
import com.a.a.f.g;
import com.a.a.k;

public class NetworkHolder {

    private static volatile g requestQueue;
    private static volatile c responseCache;

    public synchronized static g getRequestQueue() {
        if (requestQueue == null) requestQueue = k.a(10);
        return requestQueue;
    }

    public synchronized static c getResponseCache() {
        if (responseCache == null) responseCache = k.c();
        return responseCache;
    }

    public synchronized static void reset() {
        requestQueue = null;
        responseCache = null;
    }

}
