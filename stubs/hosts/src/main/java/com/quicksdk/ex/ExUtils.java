/* Stand-in for the QuickSDK host (the aggregation SDK that loads a channel adapter; not served anywhere). */
package com.quicksdk.ex;

import android.util.Log;

public class ExUtils {
    public static void printThrowableInfo(Throwable t) {
        Log.e("QuickSDK", "channel error", t);
    }
}
