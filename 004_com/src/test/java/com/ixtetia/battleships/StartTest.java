package com.ixtetia.battleships;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dorrevik.impl.Dorrevik;
import com.dorrevik.standin.SdkApiServer;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: 001's splash (the launcher) runs the SDK init against the stand-in, the user
 * agrees to the terms, and CP_ACTIVITY, the game's MainActivity, starts: its engine view is shown and
 * it initialises QuickSDK, which loads the dorrevik channel (006). Prints the screen and writes a screenshot.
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
    public void launcherInitsTheSdkAndStartsTheGame() throws Exception {
        MainActivity game = Launch.startGame().get();

        assertTrue(server.lastCall("sdkv4/common/initInfoV45").signed);
        assertEquals(1, Launch.termsAgreed);
        assertNotNull(Dorrevik.getInstance());
        assertTrue(MainActivity.instance == game);
        assertNotNull(QucikSdkHelper.instance);
        assertEquals("init", QucikSdkHelper.instance.events.get(0));
        assertTrue(game.findViewById(android.R.id.content) != null);
        host.Screen.show(game, new File("target/screens/004_com.png"));
        assertTrue(((android.view.ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0) instanceof Cocos2dxGLSurfaceView);
    }
}
