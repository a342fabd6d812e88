package com.veltevio.h5;

import com.dorrevik.standin.SdkApiServer;

import org.robolectric.android.controller.ActivityController;

/** host.SdkLaunch for this program: CP_ACTIVITY is the example host screen; reset also drops the bridge. */
final class Launch extends host.SdkLaunch {
    private Launch() {
    }

    public static SdkApiServer startServer() throws Exception {
        reset();
        return host.SdkLaunch.startServer();
    }

    static ActivityController<HostExampleActivity> startGame() throws InterruptedException {
        return startGame(HostExampleActivity.class);
    }

    /** Also drops the bridge singleton (DangLeApi.getInstance), which a new process starts without. */
    public static void reset() {
        host.SdkLaunch.reset();
        clearStatic(com.veltevio.sdk.dangle.DangLeApi.class, "sInstance");
    }
}
