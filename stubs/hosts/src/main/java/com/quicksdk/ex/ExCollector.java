/* Stand-in for the QuickSDK host (the aggregation SDK that loads a channel adapter; not served anywhere). */
package com.quicksdk.ex;

import java.util.ArrayList;
import java.util.List;

/** Keeps the channel errors the adapters report, as "NODE: error", oldest first. */
public class ExCollector {
    public static final List<String> reported = new ArrayList<>();

    public static void reportError(Throwable t, ExNode node) {
        reported.add(node + ": " + t);
    }
}
