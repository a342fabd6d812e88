/*
 * Shows a short or long Toast, and does nothing when the context or the message is null.
 */
package com.brimemex.onesdk.onesdkcore.util;

import android.content.Context;
import android.widget.Toast;

/** Shows a OneSDK message to the player. */
public final class ToastUtil {
    private ToastUtil() {
    }

    public static void makeToast(Context context, String msg, boolean longDuration) {
        if (context == null || msg == null) {
            return;
        }
        // Toast.makeText needs a thread with a Looper, such as the main thread.
        Toast.makeText(context, msg, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
