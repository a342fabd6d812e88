package com.ixtetia.battleships;

import com.dorrevik.standin.SdkApiServer;

import org.robolectric.android.controller.ActivityController;

/** host.SdkLaunch for this program: CP_ACTIVITY is the game's MainActivity; reset also clears the QuickSDK side. */
final class Launch extends host.SdkLaunch {
    private Launch() {
    }

    public static SdkApiServer startServer() throws Exception {
        reset();
        return host.SdkLaunch.startServer();
    }

    static ActivityController<MainActivity> startGame() throws InterruptedException {
        return startGame(MainActivity.class);
    }

    /** Also drops the helper and the channel's last logged-in user, which a new process starts without. */
    public static void reset() {
        host.SdkLaunch.reset();
        QucikSdkHelper.instance = null;
        clearStatic(com.quicksdk.apiadapter.dorrevik.UserAdapter.class, "userInfo");
    }
}
