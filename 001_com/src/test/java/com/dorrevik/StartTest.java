/*
 * Runs the full start path once. The splash activity inits against a fresh SdkApiServer, the
 * privacy terms are agreed once, and the demo game screen opens. The test then builds that screen
 * from the started intent, renders it to target/screens/001_com.png and checks that its five
 * buttons show.
 */
package com.dorrevik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dorrevik.activity.InnerDemoActivity;
import com.dorrevik.activity.InnerSdkLoadActivity;
import com.dorrevik.standin.SdkApiServer;

import host.SdkLaunch;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: the SDK splash (InnerSdkLoadActivity, the launcher) runs the live init against
 * the SDK API stand-in, the user agrees to the privacy terms, and the manifest's CP_ACTIVITY (the
 * demo game screen) starts; its texts are printed and a screenshot is written.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    private SdkApiServer server;

    @Before
    public void startServer() throws Exception {
        SdkLaunch.reset();
        // Each test gets its own server, which SdkLaunch points the SDK at, and both are reset
        // afterwards.
        server = new SdkApiServer().start(0);
        SdkLaunch.pointSdkAt(server);
    }

    @After
    public void stopServer() {
        server.stop();
        SdkLaunch.reset();
    }

    @Test
    public void initAgainstTheStandInStartsTheDemo() throws Exception {
        InnerSdkLoadActivity splash = Robolectric.buildActivity(InnerSdkLoadActivity.class).setup().get();

        Intent next = SdkLaunch.waitForNextActivity();
        assertNotNull("nothing started after the init; stand-in calls: " + server.calls().size(), next);
        assertEquals(InnerDemoActivity.class.getName(), next.getComponent().getClassName());
        // The init request must have arrived signed, and the privacy check must also have been
        // made.
        assertTrue(server.lastCall("sdkv4/common/initInfoV45").signed);
        assertNotNull(server.lastCall("sdkv4/common/checkPrivacyUpdate"));
        // termsAgreed counts agreements to the privacy terms; exactly 1 means they were agreed
        // once, neither skipped nor repeated.
        assertEquals(1, SdkLaunch.termsAgreed);
        assertTrue(splash.isFinishing());

        InnerDemoActivity demo = Robolectric.buildActivity(InnerDemoActivity.class, next).setup().get();
        // Idling the main looper runs work the demo screen posted during setup, so the capture
        // sees its final texts.
        shadowOf(Looper.getMainLooper()).idle();
        // Screen.show writes the image and also returns the texts found on the screen.
        List<String> texts = host.Screen.show(demo, new File("target/screens/001_com.png"));
        for (String button : new String[] {"登录", "会员中心", "支付 0.01 元", "获取用户信息", "注销"}) {
            assertTrue(button + " not in " + texts, texts.contains(button));
        }
    }
}
