package com.brimemex.wlwz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.dorrevik.standin.SdkApiServer;
import com.unity3d.player.UnityPlayer;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: LaunchActivity (the launcher) shows the user terms, the player agrees, and
 * UnityPlayerActivity starts: its modules, SDKService.init and the Unity view. The OneSDK channel (001)
 * inits against the SDK API stand-in and the game receives Platform.OnSdkInitSucceed. Prints the screen
 * and writes a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    private SdkApiServer server;

    @Before
    public void startServer() throws Exception {
        server = Launch.startServer();
    }

    @After
    public void stopServer() {
        if (server != null) server.stop();
        Launch.reset();
    }

    @Test
    public void launcherAgreesToTheTermsAndTheGameInitsTheSdk() throws Exception {
        UnityPlayerActivity game = Launch.startGame().get();

        assertNotNull("init message", Launch.waitForMessage("OnSdkInitSucceed"));
        assertTrue(server.lastCall("sdkv4/common/initInfoV45").signed);
        ViewGroup content = game.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        assertEquals(game, UnityPlayer.currentActivity);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle(); // the view's appended lines
        host.Screen.show(game, new File("target/screens/003_com.png"));
    }
}
