/* Stand-in for the veltevio host SDK that calls the DangLe channel bridge (the host is not part of this program). */
package com.veltevio.sdk.util;

import android.content.Context;
import android.widget.Toast;

/** Shows a short toast through the context the host was started with. */
public class ToastUtils {
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void show(String text) {
        if (sContext != null) {
            Toast.makeText(sContext, text, Toast.LENGTH_SHORT).show();
        }
    }
}
