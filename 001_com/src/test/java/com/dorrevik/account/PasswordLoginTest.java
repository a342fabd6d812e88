package com.dorrevik.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.dorrevik.R;
import com.dorrevik.activity.InnerDemoActivity;
import com.dorrevik.fragment.LoginFragment2;
import com.dorrevik.impl.Dorrevik;
import com.dorrevik.impl.InnerLoginInfo;
import com.dorrevik.standin.SdkApiServer;
import com.dorrevik.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Account and password login in the SDK's login dialog (LoginFragment2 / CommonLoginUiHelper). */
@RunWith(RobolectricTestRunner.class)
public class PasswordLoginTest {
    private SdkApiServer server;
    private InnerDemoActivity demo;
    private final Player.Logins game = new Player.Logins();

    @Before
    public void start() throws Exception {
        Player.reset();
        server = new SdkApiServer().start(0);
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

    @Test
    public void rightPasswordGivesTheLoginInfo() {
        Player.typeLogin("player01", "secret01");
        assertTrue("no login result; stand-in calls: " + server.calls().size(), Player.runUntil(() -> !game.codes.isEmpty()));

        assertEquals("[2000]", game.codes.toString());
        InnerLoginInfo info = game.last();
        assertEquals("u10001", info.getUmid());
        SdkApiServer.Call call = server.lastCall("api/user/login");
        assertTrue(call.signed);
        assertEquals("player01", call.param("username"));
        assertEquals(64, call.param("password").length());
        assertFalse(info.getToken().isEmpty());
        assertTrue(info.getCheckTokenUrl(), info.getCheckTokenUrl().startsWith(server.origin() + "/api/user/checkToken?token=" + info.getToken()));
        assertTrue(LoginFragment2.sIsLogined);
        assertEquals(10001L, Util.getUserTO(demo).getMid());
        assertTrue("the dialog closes", Player.dialogWith(R.id.dcn_login) == null);
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStaysOnTheLoginView() {
        Player.typeLogin("player01", "wrongpass");
        assertTrue(Player.runUntil(() -> !game.codes.isEmpty()));

        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        Dialog d = Player.dialogWith(R.id.dcn_login);
        assertNotNull("the dialog stays", d);
        assertTrue(d.findViewById(R.id.dcn_login).isShown());
        assertEquals("", ((EditText) d.findViewById(R.id.dcn_password)).getText().toString());
        assertEquals("[2001]", game.codes.toString());
        assertEquals("用户名或密码错误", game.last().getMsg());
        assertFalse(LoginFragment2.sIsLogined);
    }

    @Test
    public void closingTheDialogCancelsWithAMessage() {
        Player.click(R.id.dcn_login_close);
        assertTrue(Player.runUntil(() -> !game.codes.isEmpty()));

        assertEquals("[2002]", game.codes.toString());
        assertNotNull(game.last());
        assertEquals("cancel login", game.last().getMsg());
        assertTrue(Player.dialogWith(R.id.dcn_login) == null);
    }

    @Test
    public void networkFailureIsRetriedUntilTheServerAnswers() throws Exception {
        int port = server.port();
        server.stop();
        Player.typeLogin("player01", "secret01");
        assertTrue("no retry scheduled", Player.runUntil(() -> LoginFragment2.sHttpReqCount == 1));
        assertTrue(game.codes.isEmpty());

        server = new SdkApiServer().start(port);
        assertTrue(Player.runUntil(() -> !game.codes.isEmpty()));
        assertEquals("[2000]", game.codes.toString());
        assertEquals("u10001", game.last().getUmid());
        assertEquals(1, server.calls().stream().filter(c -> c.path.equals("/api/user/login")).count());
    }

    @Test
    public void networkFailureAfterThreeRetriesIsReported() {
        server.stop();
        Player.typeLogin("player01", "secret01");
        // the first try and three retries 3 s apart, then the failure
        assertTrue(Player.runUntil(() -> !game.codes.isEmpty()));
        assertEquals("[2001]", game.codes.toString());
        assertEquals(demo.getString(R.string.dcn_login_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, LoginFragment2.sHttpReqCount);
        assertTrue(Player.dialogWith(R.id.dcn_login).findViewById(R.id.dcn_login).isShown());
    }

    @Test
    public void loginButtonOfTheDemoLogsIn() {
        // the game screen's own login button opens the dialog with the demo's listener
        Player.pauseBetweenCalls();
        demo.findViewById(R.id.login).performClick();
        Player.idleFor(100);
        Player.typeLogin("player02", "secret02");
        assertTrue(Player.runUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("登录成功回调->")));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("u10002"));
        assertTrue(game.codes.isEmpty());
        assertEquals(View.VISIBLE, demo.findViewById(R.id.login).getVisibility());
    }
}
