package com.dorrevik.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.dorrevik.R;
import com.dorrevik.activity.InnerDemoActivity;
import com.dorrevik.activity.InnerSdkActivity;
import com.dorrevik.impl.Dorrevik;
import com.dorrevik.standin.AccountFlowHandlers;
import com.dorrevik.standin.SdkApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** QQ login offered by the init's third_logins (type 3), through the QQ SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {
    private SdkApiServer server;
    private InnerDemoActivity demo;
    private final Player.Logins game = new Player.Logins();

    @Before
    public void start() throws Exception {
        Player.reset();
        server = new SdkApiServer().start(0);
        AccountFlowHandlers.install(server);
        Player.pointSdkAt(server);
        demo = Player.startDemo();
        Dorrevik.getInstance().openLoginDialog(demo, game);
        Player.idleFor(100);
    }

    @After
    public void stop() {
        server.stop();
        Player.reset();
    }

    private static void installQq() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(app.getPackageManager()).installPackage(qq);
    }

    /** Taps the QQ icon and runs the SDK's QQ page (InnerSdkActivity) it starts. */
    private void loginWithQq() {
        Player.agreeTerms(Player.dialogWith(R.id.dcn_login_qq_iv));
        Player.click(R.id.dcn_login_qq_iv);
        final Intent[] started = new Intent[1];
        assertTrue(Player.runUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && InnerSdkActivity.class.getName().equals(started[0].getComponent().getClassName())));
        Robolectric.buildActivity(InnerSdkActivity.class, started[0]).setup();
    }

    @Test
    public void qqLoginCreatesALinkedAccountAndLogsInAgainWithIt() {
        installQq();
        int before = server.data().getAsJsonArray("accounts").size();
        loginWithQq();
        assertTrue("no result; stand-in calls: " + server.calls().size(), Player.runUntil(() -> !game.codes.isEmpty()));
        assertEquals("[2000]", game.codes.toString());
        assertEquals(before + 1, server.data().getAsJsonArray("accounts").size());
        SdkApiServer.Call call = server.lastCall("api/user/thirdLogin");
        assertEquals("qq", call.param("type"));
        String umid = game.last().getUmid();

        // the same QQ account later finds the same game account
        Dorrevik.getInstance().logout(demo);
        Player.pauseBetweenCalls();
        game.codes.clear();
        Dorrevik.getInstance().openLoginDialog(demo, game);
        Player.idleFor(200);
        loginWithQq();
        assertTrue(Player.runUntil(() -> !game.codes.isEmpty()));
        assertEquals("[2000]", game.codes.toString());
        assertEquals(umid, game.last().getUmid());
        assertEquals(before + 1, server.data().getAsJsonArray("accounts").size());
    }

    @Test
    public void withoutTheQqAppThePlayerIsTold() {
        Player.agreeTerms(Player.dialogWith(R.id.dcn_login_qq_iv));
        Player.click(R.id.dcn_login_qq_iv);
        assertEquals("请安装手机QQ客户端", ShadowToast.getTextOfLatestToast());
        assertTrue(game.codes.isEmpty());
    }
}
