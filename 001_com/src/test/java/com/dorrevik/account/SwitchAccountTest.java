/*
 * Robolectric tests of leaving one account for another, each with a fresh SdkApiServer and demo
 * activity from start. Two tests type credentials into the login form: one cancels a first login
 * from the logging-in sheet, the other first logs out. Two others prepare a saved account with
 * Player.logIn, then clear LoginFragment2.sIsLogined and the saved user. They reopen the dialog
 * without a logout, expecting an automatic login, once after a failed first request. Results come
 * from game's recorded codes and the server's last recorded calls.
 */
package com.dorrevik.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.dorrevik.R;
import com.dorrevik.activity.InnerDemoActivity;
import com.dorrevik.impl.Dorrevik;
import com.dorrevik.standin.SdkApiServer;
import com.dorrevik.util.Util;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Switching account: from the "logging in" sheet, and by logging out and in as someone else. */
@RunWith(RobolectricTestRunner.class)
public class SwitchAccountTest {
    private SdkApiServer server;
    private InnerDemoActivity demo;
    /**
     * Collects every login result the game gets; tests expect it empty where a login must not
     * reach the game.
     */
    private final Player.Logins game = new Player.Logins();

    @Before
    public void start() throws Exception {
        Player.reset();
        server = new SdkApiServer().start(0);
        Player.pointSdkAt(server);
        demo = Player.startDemo();
    }

    @After
    public void stop() {
        server.stop();
        Player.reset();
    }

    @Test
    public void switchOnTheLoggingInSheetGoesBackToThePasswordView() {
        Dorrevik.getInstance().openLoginDialog(demo, game);
        Player.idleFor(100);
        Player.typeLogin("player01", "secret01");
        // the "logging in" sheet shows for 2 s; the player taps its switch-account button
        assertTrue(Player.runUntil(() -> Player.dialogWith(R.id.dcn_cancel_login_btn) != null));
        Player.dialogWith(R.id.dcn_cancel_login_btn).findViewById(R.id.dcn_cancel_login_btn).performClick();
        // 2500 ms outlasts the sheet's 2 s, so a first login that was not dropped would have
        // reported by now.
        Player.idleFor(2500);
        assertTrue("the first login is dropped: " + game.codes, game.codes.isEmpty());
        Dialog login = Player.dialogWith(R.id.dcn_login);
        assertNotNull(login);
        assertTrue(login.findViewById(R.id.dcn_login).isShown());

        Player.typeLogin("player02", "secret02");
        assertTrue(Player.runUntil(() -> !game.codes.isEmpty()));
        assertEquals("[2000]", game.codes.toString());
        assertEquals("u10002", game.last().getUmid());
        // The SDK's current user is now player02, mid 10002, not the cancelled player01.
        assertEquals(10002L, Util.getUserTO(demo).getMid());
    }

    @Test
    public void afterALogoutTheSavedAccountDoesNotLogInByItself() {
        Player.logIn(demo, "player01", "secret01");
        Dorrevik.getInstance().logout(demo);
        Player.pauseBetweenCalls();

        Dorrevik.getInstance().openLoginDialog(demo, game);
        // 1500 ms gives an automatic login time to report if it were going to.
        Player.idleFor(1500);
        assertTrue("no automatic login after a logout: " + game.codes, game.codes.isEmpty());
        Dialog login = Player.dialogWith(R.id.dcn_login);
        assertNotNull(login);
        // the saved account (by its id) is offered in the form
        assertEquals("10001", ((EditText) login.findViewById(R.id.dcn_name)).getText().toString());

        Player.typeLogin("player02", "secret02");
        assertTrue(Player.runUntil(() -> !game.codes.isEmpty()));
        assertEquals("[2000]", game.codes.toString());
        assertEquals("u10002", game.last().getUmid());
    }

    @Test
    public void theSavedAccountLogsInByItselfWhenTheDialogOpensAgain() throws Exception {
        // automatic login needs a device with a real IMEI (UriHelper.hasValidImei)
        Player.giveDeviceAnImei("861234567890123");
        Player.logIn(demo, "player01", "secret01");
        // the game opens the login again (e.g. its session was lost) without a logout
        com.dorrevik.fragment.LoginFragment2.sIsLogined = false;
        // Clears the current user that Util.getUserTO reads; unlike the logout in the test above,
        // the saved account is still expected to log in by itself.
        Util.cleanUserTO(demo);
        Dorrevik.getInstance().openLoginDialog(demo, game);
        assertTrue(Player.runUntil(() -> !game.codes.isEmpty()));
        assertEquals("[2000]", game.codes.toString());
        assertEquals("u10001", game.last().getUmid());
        // the automatic login sends the stored auto-login parameter, not a password
        SdkApiServer.Call call = server.lastCall("api/user/login");
        // An automatic login sends an empty password and fills at least one of rg or new_rg.
        assertEquals("", call.param("password"));
        assertTrue(!call.param("rg").isEmpty() || !call.param("new_rg").isEmpty());
    }

    @Test
    public void theSavedAccountsLoginIsRetriedAfterANetworkError() throws Exception {
        Player.giveDeviceAnImei("861234567890123");
        Player.logIn(demo, "player01", "secret01");
        com.dorrevik.fragment.LoginFragment2.sIsLogined = false;
        Util.cleanUserTO(demo);
        // the first login request of the saved account fails (the server answers 500), the retry gets through
        final SdkApiServer.Handler login = server.handler("api/user/login");
        final AtomicBoolean failed = new AtomicBoolean();
        server.handle("api/user/login", call -> {
            // getAndSet returns false only on the first call, so only the first login request
            // throws and every later one reaches the real handler.
            if (!failed.getAndSet(true)) {
                throw new IllegalStateException("busy");
            }
            return login.handle(call);
        });
        Dorrevik.getInstance().openLoginDialog(demo, game);
        assertTrue("no login result: " + game.codes, Player.runUntil(() -> !game.codes.isEmpty()));
        assertEquals("[2000]", game.codes.toString());
        assertEquals("u10001", game.last().getUmid());
        // The retried request is still the automatic kind, with an empty password.
        assertEquals("", server.lastCall("api/user/login").param("password"));
    }
}
