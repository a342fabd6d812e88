package com.brimemex.wlwz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.dorrevik.R;
import com.dorrevik.standin.SdkApiServer;
import com.unity3d.player.UnityPlayer;
import com.wm.shh.wl.PlatformHelper;
import com.wm.shh.wl.SDKService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.onesdk.OneSdkServer;

/**
 * The game's sign-in through OneSDK and the 001 channel: SDKService.jniCall("doLogin") opens 001's login
 * dialog; a password login there is checked by the SDK API stand-in, then OneSDK signs the player in at its
 * server (the OneSDK stand-in) and the game receives "uid\ttoken"; closing the dialog is a cancel; an
 * account the OneSDK server has closed is refused there and the game hears the login failed.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkLoginTest {
    private SdkApiServer server;
    private OneSdkServer oneSdk;

    @Before
    public void start() throws Exception {
        server = Launch.startServer();
        oneSdk = new OneSdkServer().start(0);
        Launch.pointOneSdkAt(oneSdk.origin());
        Launch.startGame();
        assertNotNull("init", Launch.waitForMessage("OnSdkInitSucceed"));
    }

    @After
    public void stop() {
        // The null checks cover a setup that failed before a server was assigned, and Launch.reset
        // still runs.
        if (server != null) server.stop();
        if (oneSdk != null) oneSdk.stop();
        Launch.reset();
    }

    @Test
    public void passwordLoginInTheSdkDialogSignsInAtOneSdkAndReachesTheGame() throws Exception {
        // The player must start signed out, so the later "1" proves this login set the flag.
        assertEquals("0", PlatformHelper.jniCall("isHasLogin", ""));
        Launch.waitOutDoubleClick();
        SDKService.jniCall("doLogin", "");
        Launch.typeLogin("player01", "secret01");

        String message = Launch.waitForMessage("OnSdkLoginSucceed");
        assertNotNull("no login; game got " + UnityPlayer.messages, message);
        assertEquals("player01", server.lastCall("api/user/login").param("username"));
        OneSdkServer.Call login = oneSdk.lastCall("/onesdk/login");
        assertNotNull(login);
        // Channel id 4 and the channelUid sent to OneSDK identify the player record. Its userId
        // and token, joined by a tab, must be exactly the success message's argument.
        assertEquals(4, login.body.getInt("channelId"));
        OneSdkServer.Player player = oneSdk.player(4, login.body.getString("channelUid"));
        assertEquals(player.userId + "\t" + player.token, Launch.argument(message));
        assertEquals("1", PlatformHelper.jniCall("isHasLogin", ""));
        // A null result means the login dialog is no longer showing after success.
        assertNull(Launch.showingDialogWith(R.id.dcn_login));
    }

    @Test
    public void closingTheLoginDialogTellsTheGameTheLoginWasCancelled() throws Exception {
        Launch.waitOutDoubleClick();
        SDKService.jniCall("doLogin", "");
        // The dialog appears asynchronously, so the test runs until the close button's dialog is
        // showing before it clicks.
        Launch.runUntil(() -> Launch.showingDialogWith(R.id.dcn_login_close) != null);
        Dialog login = Launch.showingDialogWith(R.id.dcn_login_close);
        assertNotNull("no login dialog", login);

        login.findViewById(R.id.dcn_login_close).performClick();
        assertTrue("game got " + UnityPlayer.messages, Launch.runUntil(() -> anyMessageContains("OnSdkLoginCancelled")));
        // With no success message and no recorded OneSDK login call, the cancel stopped the flow
        // before OneSDK was reached.
        assertNull(Launch.message("OnSdkLoginSucceed"));
        assertNull(oneSdk.lastCall("/onesdk/login"));
        assertEquals("0", PlatformHelper.jniCall("isHasLogin", ""));
    }

    @Test
    public void accountTheOneSdkServerClosedIsRefusedAndTheGameHearsLoginFailed() throws Exception {
        oneSdk.closeAccount(4, "u10001", "账号已封停");
        Launch.waitOutDoubleClick();
        SDKService.jniCall("doLogin", "");
        Launch.typeLogin("player01", "secret01");

        String failed = Launch.waitForMessage("OnSdkLoginFail");
        // The closure reason set above is passed unchanged as the failure message's argument.
        assertEquals("game got " + UnityPlayer.messages, "Platform.OnSdkLoginFail(账号已封停)", failed);
        assertEquals("u10001", oneSdk.lastCall("/onesdk/login").body.getString("channelUid"));
        assertNull(Launch.message("OnSdkLoginSucceed"));
        assertEquals("0", PlatformHelper.jniCall("isHasLogin", ""));
    }

    /**
     * Holds the messages list's monitor while iterating and matches any substring, not only a
     * whole message name. An empty list gives false.
     */
    static boolean anyMessageContains(String text) {
        synchronized (UnityPlayer.messages) {
            for (String m : UnityPlayer.messages) {
                if (m.contains(text)) return true;
            }
        }
        return false;
    }
}
