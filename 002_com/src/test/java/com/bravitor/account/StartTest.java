package com.bravitor.account;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bravitor.account.example.GameActivity;
import com.dorrevik.standin.SdkApiServer;
import com.u8.standin.YdServer;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: 001's splash (the launcher) initialises 001 against its API stand-in, opens
 * the example game, which initialises YDAccount against the YD stand-in; prints the game's screen
 * and writes a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void launcherOpensTheGameAndYdAccountStarts() throws Exception {
        YdServer yd = YdTestSupport.startServer();
        SdkApiServer sdk = new SdkApiServer().start(0);
        try {
            ChannelModeTest.useSdkServer(sdk);
            GameActivity game = ChannelModeTest.startThroughSplash(GameActivity.APP_ID, GameActivity.OPEN_KEY);
            List<String> texts = host.Screen.show(game, new File("target/screens/002_com.png"));
            assertTrue(texts.toString(), texts.contains("登录"));
            assertNotNull(yd.lastCall("sdk/switch"));
        } finally {
            yd.stop();
            sdk.stop();
        }
    }
}
