/* Stand-in for the Pangle ad SDK (an ad service, not rebuilt): it has no ads to give; every load answers "no fill". */
package com.bytedance.sdk.openadsdk.multipro;

/** Whether the ad SDK runs in multi-process mode: never, here. */
public class b {
    public static boolean b() {
        return false;
    }
}
