/*
 * Converts density-independent pixels to whole screen pixels.
 */
package com.brimemex.userterm.util;

import android.content.Context;

public final class DisplayUtil {
    private DisplayUtil() {
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds to nearest: 10dp at density 2.75 gives 27.5 + 0.5 =
        // 28px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
