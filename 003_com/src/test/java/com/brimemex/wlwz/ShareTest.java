/*
 * Checks sharing through SDKService.jniCall, which must open OneShare's activity. The share helper
 * then creates that activity from the captured intent and returns whatever intent it started next,
 * which is the hand-off to the target app. A target app exists only after install registers its
 * package with the shadow package manager, so the order of installs decides which shares can
 * succeed. Outcomes are read back as the last OnShareResult the game got, through GameCalls.
 */
package com.brimemex.wlwz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.brimemex.oneshare.core.OneShareActivity;
import com.dorrevik.standin.SdkApiServer;
import com.wm.shh.wl.SDKService;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Sharing through SDKService.jniCall: OneShare's share screen hands the image or page to the chosen app
 * and the game hears OnShareResult {shareType, result, reason}.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private SdkApiServer server;
    private UnityPlayerActivity game;
    /**
     * Absolute path of a small file written to the cache dir in setup and passed as the shared
     * image.
     */
    private String image;

    @Before
    public void start() throws Exception {
        server = Launch.startServer();
        game = Launch.startGame().get();
        Launch.waitForMessage("OnSdkInitSucceed");
        File png = new File(game.getCacheDir(), "battle.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // A few bytes are enough, because the tests compare only the file's URI, never its
            // content.
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G'});
        }
        image = png.getAbsolutePath();
    }

    @After
    public void stop() {
        if (server != null) server.stop();
        Launch.reset();
    }

    private static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The game calls func; the share screen OneShare opened runs; returns what it sent to another app, or null. */
    private static Intent share(String func, String param) {
        // Clears earlier started intents, so the first one read is the share screen from this
        // call.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        SDKService.jniCall(func, param);
        shadowOf(Looper.getMainLooper()).idle();
        Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Fails unless the call's first started activity is OneShare's screen.
        assertEquals(OneShareActivity.class.getName(), screen.getComponent().getClassName());
        // Creating the activity runs its share step. The next started intent, or null if nothing
        // was sent, is the hand-off.
        Robolectric.buildActivity(OneShareActivity.class, screen).create();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static JSONObject result() throws Exception {
        return GameCalls.last("OnShareResult");
    }

    @Test
    public void imagesGoToWeiboAndQqZoneAndWeChatSharesFailWithoutWeChatOrItsKey() throws Exception {
        install("com.sina.weibo");
        // The argument is the image path and the share text joined by "&". The text arrives as
        // EXTRA_TEXT and the file as an EXTRA_STREAM URI.
        Intent sent = share("ShareWeiBo", image + "&今日战报");
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.sina.weibo", sent.getPackage());
        assertEquals(Uri.fromFile(new File(image)), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("今日战报", sent.getStringExtra(Intent.EXTRA_TEXT));
        // Success reports shareType 4 for this call, with an empty reason.
        assertEquals("{\"shareType\":4,\"result\":\"succeed\",\"reason\":\"\"}", result().toString());

        install("com.tencent.mobileqq");
        assertEquals("com.tencent.mobileqq", share("ShareQQZone", image + "&门派合影").getPackage());
        assertEquals(3, result().getInt("shareType"));
        assertEquals("succeed", result().getString("result"));

        // no WeChat on the device: moments fail as not installed
        assertNull(share("ShareMoments", image + "&desc"));
        assertEquals(2, result().getInt("shareType"));
        assertEquals("error", result().getString("result"));
        assertEquals("the app to share to is not installed", result().getString("reason"));

        // WeChat installed, but the share config holds no WeChat app id
        install("com.tencent.mm");
        assertNull(share("ShareWeiChat", image + "&desc"));
        assertEquals(1, result().getInt("shareType"));
        assertEquals("the platform has no key in the share config", result().getString("reason"));
    }

    @Test
    public void aWebPageGoesOutAsItsDescriptionAndLink() throws Exception {
        install("com.sina.weibo");
        // Five "&" fields: a number, a title, an image path, a description and a link. The title
        // becomes the subject, the description and link are joined by a space as plain text, and
        // shareType matches the leading 3 only in this case's result of 4.
        Intent sent = share("ShareWeb", "3&江湖活动&" + image + "&限时活动开启&https://game.example/act/1");
        assertEquals("text/plain", sent.getType());
        assertEquals("江湖活动", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("限时活动开启 https://game.example/act/1", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(4, result().getInt("shareType"));

        // fewer than five fields: nothing is shared
        int before = GameCalls.sent("OnShareResult").size();
        SDKService.jniCall("ShareWeb", "3&江湖活动&https://game.example/act/1");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(before, GameCalls.sent("OnShareResult").size());
        assertTrue(before > 0);
    }
}
