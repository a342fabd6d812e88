package com.dorrevik.util;

/**
 * Process-wide flags of the SDK.
 */
public class ConstantsFile {

    /**
     * True from the SDK's own init (InnerSdkLoadActor) until the first login attempt consumes it:
     * the MaiLiang login then shows the start-up ads and notices once.
     */
    public static boolean isInitIn = false;
}
