/*
 * Checks the slider-captcha path of password login against a local SdkApiServer. Setup fails three
 * logins for player01 with wrong passwords, so in every test the right password no longer logs in
 * directly. Instead it starts the SDK's activity on its captcha page. The captcha is driven
 * through its alert dialogs by button text, and the login request that follows is read back from
 * the server.
 */
package com.dorrevik.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.dorrevik.activity.InnerDemoActivity;
import com.dorrevik.activity.InnerSdkActivity;
import com.dorrevik.impl.Dorrevik;
import com.dorrevik.standin.SdkApiServer;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** After repeated wrong passwords the server asks for the slider captcha (GtUtil -> GtFragment -> geetest). */
@RunWith(RobolectricTestRunner.class)
public class CaptchaLoginTest {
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
        // Each wrong password is awaited until the game has heard that many codes, so the three
        // failures are counted in order. The lists are then cleared so each test starts empty.
        for (int i = 1; i <= 3; i++) {
            final int n = i;
            Player.typeLogin("player01", "wrong" + i + "pass");
            assertTrue(Player.runUntil(() -> game.codes.size() == n));
        }
        assertEquals("[2001, 2001, 2001]", game.codes.toString());
        game.codes.clear();
        game.infos.clear();
    }

    @After
    public void stop() {
        server.stop();
        Player.reset();
    }

    /** The showing alert dialog whose button has this text, or null. */
    private static AlertDialog alertWith(String button) {
        // Walks a copy of the shown dialogs. Only positive and negative buttons are compared, so
        // text on a neutral button is never matched.
        for (Dialog d : new ArrayList<>(ShadowDialog.getShownDialogs())) {
            if (d instanceof AlertDialog && d.isShowing()) {
                for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
                    if (((AlertDialog) d).getButton(which) != null
                            && button.equals(((AlertDialog) d).getButton(which).getText().toString())) {
                        return (AlertDialog) d;
                    }
                }
            }
        }
        return null;
    }

    private static void tap(String button) {
        Player.pauseBetweenCalls();
        AlertDialog d = alertWith(button);
        assertNotNull("no dialog with " + button, d);
        // Clicks whichever of the two buttons carries the text, then idles so the click's effects
        // are handled before the next step.
        int which = button.equals(d.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString())
                ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE;
        d.getButton(which).performClick();
        Player.idleFor(100);
    }

    /** The right password now gets the captcha page (the SDK's activity, PAGE_GT_DIALOG). */
    private void rightPasswordAsksForTheCaptcha() {
        Player.typeLogin("player01", "secret01");
        final Intent[] started = new Intent[1];
        // Takes started activities one by one until an InnerSdkActivity appears. Its intent must
        // then name the captcha page.
        assertTrue(Player.runUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && InnerSdkActivity.class.getName().equals(started[0].getComponent().getClassName())));
        assertEquals(InnerSdkActivity.PAGE_GT_DIALOG, started[0].getIntExtra(InnerSdkActivity.KEY_POSITION, -1));
        // Robolectric does not launch started activities itself, so the captcha activity is built
        // from that intent and set up here.
        Robolectric.buildActivity(InnerSdkActivity.class, started[0]).setup();
        assertTrue(Player.runUntil(() -> alertWith("点击验证") != null));
        assertTrue(game.codes.isEmpty());
    }

    @Test
    public void solvedCaptchaLetsTheRightPasswordIn() {
        rightPasswordAsksForTheCaptcha();
        tap("点击验证");
        assertTrue(Player.runUntil(() -> alertWith("通过") != null));
        tap("通过");
        assertTrue(Player.runUntil(() -> !game.codes.isEmpty()));
        assertEquals("[2000]", game.codes.toString());
        assertEquals("u10001", game.last().getUmid());
        SdkApiServer.Call call = server.lastCall("api/user/login");
        // The server received a 32-character geetest_validate and a seccode ending in |jordan.
        assertEquals(32, call.param("geetest_validate").length());
        assertTrue(call.param("geetest_seccode").endsWith("|jordan"));
    }

    @Test
    public void closedCaptchaGoesBackToThePasswordView() {
        rightPasswordAsksForTheCaptcha();
        tap("点击验证");
        assertTrue(Player.runUntil(() -> alertWith("关闭") != null));
        tap("关闭");
        Player.idleFor(500);
        // Closing the captcha gives the game no code at all.
        assertTrue(game.codes.toString(), game.codes.isEmpty());
        // the captcha is still owed: the next try asks again
        int logins = (int) server.calls().stream().filter(c -> c.path.equals("/api/user/login")).count();
        Player.typeLogin("player01", "secret01");
        // Comparing with the count taken before the retry shows that a new login request was sent,
        // yet the game still gets no code.
        assertTrue(Player.runUntil(() -> server.calls().stream().filter(c -> c.path.equals("/api/user/login")).count() > logins));
        Player.idleFor(300);
        assertTrue(game.codes.toString(), game.codes.isEmpty());
    }
}
