package com.veltevio.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dorrevik.impl.Dorrevik;
import com.dorrevik.standin.SdkApiServer;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: 001's splash (the launcher) runs the SDK init against the stand-in, the user agrees
 * to the terms, and CP_ACTIVITY, the example host screen, starts and initialises its channel bridge
 * (DangLeApi). Prints the screen and writes a screenshot.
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
    public void launcherInitsTheSdkAndStartsTheHost() throws Exception {
        HostExampleActivity screen = Launch.startGame().get();

        assertTrue(server.lastCall("sdkv4/common/initInfoV45").signed);
        assertEquals(1, Launch.termsAgreed);
        assertNotNull(Dorrevik.getInstance());
        assertTrue(screen.getApplication() instanceof MainApplication);
        List<String> texts = host.Screen.show(screen, new File("target/screens/007_veltevio.png"));
        assertTrue(texts.toString(), texts.contains("登录") && texts.contains("initSdk 0"));
    }
}
