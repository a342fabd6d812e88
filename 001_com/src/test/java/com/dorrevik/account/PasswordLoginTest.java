/*
 * Robolectric tests that drive the SDK's account-and-password login dialog against a local
 * SdkApiServer and check what the game's listener, the server and the screen end up with. Each
 * test starts the same way: the SDK's statics are cleared, a server starts on a free port, the SDK
 * is pointed at it, the demo game is launched, and the login dialog is opened with the test's own
 * Logins listener. Player then types, clicks and runs the main looper in small real-time steps
 * until a condition holds. Assertions read the result codes the listener kept, the server's
 * recorded calls and data, toasts, and which dialog views are shown. The captcha tests first turn
 * on the server's image_captcha_login flag, then read the expected answer back out of the server's
 * data.
 */
package com.dorrevik.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.activity.InnerDemoActivity;
import com.dorrevik.fragment.LoginFragment2;
import com.dorrevik.graphicsver.net.ApiHelper;
import com.dorrevik.impl.Dorrevik;
import com.dorrevik.impl.InnerLoginInfo;
import com.dorrevik.standin.SdkApiServer;
import com.dorrevik.util.Util;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Account and password login in the SDK's login dialog (LoginFragment2 / CommonLoginUiHelper), with
 * the image captcha when the server asks for it (ValidCodeHelper, graphicsver).
 */
@RunWith(RobolectricTestRunner.class)
public class PasswordLoginTest {
    /**
     * Replaced by a new instance on the same port in the retry test, so stop() always stops the
     * server that is running at the end.
     */
    private SdkApiServer server;
    private InnerDemoActivity demo;
    /**
     * Receives the login dialog's callbacks; codes and infos are appended in step, so last() is
     * the info of the latest code.
     */
    private final Player.Logins game = new Player.Logins();

    @Before
    public void start() throws Exception {
        Player.reset();
        // Port 0 lets the server pick a free port; the retry test reads it back so it can restart
        // on the same address the SDK was given.
        server = new SdkApiServer().start(0);
        // Must come before startDemo, because the splash runs the SDK's init against this server.
        Player.pointSdkAt(server);
        demo = Player.startDemo();
        // Opens the dialog again, this time with game as the listener, so that the results these
        // tests assert on land in game.codes.
        Dorrevik.getInstance().openLoginDialog(demo, game);
        // Lets the looper show the dialog before a test starts typing.
        Player.idleFor(100);
    }

    @After
    public void stop() {
        server.stop();
        // Reset after stopping, so no login state or listener carries over into the next test
        // class.
        Player.reset();
    }

    @Test
    public void rightPasswordGivesTheLoginInfo() {
        Player.typeLogin("player01", "secret01");
        // The failure message reports how many requests the server saw, which tells apart "never
        // reached the server" and "answered but no callback".
        assertTrue("no login result; stand-in calls: " + server.calls().size(), Player.runUntil(() -> !game.codes.isEmpty()));

        // Exactly one callback is expected; 2000 is the code these tests treat as success.
        assertEquals("[2000]", game.codes.toString());
        InnerLoginInfo info = game.last();
        assertEquals("u10001", info.getUmid());
        SdkApiServer.Call call = server.lastCall("api/user/login");
        assertTrue(call.signed);
        assertEquals("player01", call.param("username"));
        // The password goes out as a 64-character value, so not as the eight typed characters.
        assertEquals(64, call.param("password").length());
        assertFalse(info.getToken().isEmpty());
        // The check-token URL must point at this server's origin and carry the same token the game
        // received.
        assertTrue(info.getCheckTokenUrl(), info.getCheckTokenUrl().startsWith(server.origin() + "/api/user/checkToken?token=" + info.getToken()));
        assertTrue(LoginFragment2.sIsLogined);
        // The saved user's mid 10001 matches the umid u10001 returned for player01.
        assertEquals(10001L, Util.getUserTO(demo).getMid());
        assertTrue("the dialog closes", Player.dialogWith(R.id.dcn_login) == null);
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStaysOnTheLoginView() {
        Player.typeLogin("player01", "wrongpass");
        assertTrue(Player.runUntil(() -> !game.codes.isEmpty()));

        // The server's refusal text reaches the player as a toast without being changed.
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
        Dialog d = Player.dialogWith(R.id.dcn_login);
        assertNotNull("the dialog stays", d);
        assertTrue(d.findViewById(R.id.dcn_login).isShown());
        // The password field is cleared after a refused login, while the name is left in place.
        assertEquals("", ((EditText) d.findViewById(R.id.dcn_password)).getText().toString());
        // 2001 is the failure code; the info still carries the server's message.
        assertEquals("[2001]", game.codes.toString());
        assertEquals("用户名或密码错误", game.last().getMsg());
        assertFalse(LoginFragment2.sIsLogined);
    }

    @Test
    public void closingTheDialogCancelsWithAMessage() {
        Player.click(R.id.dcn_login_close);
        assertTrue(Player.runUntil(() -> !game.codes.isEmpty()));

        // Closing the dialog reports 2002 with a non-null info whose message is a fixed English
        // text.
        assertEquals("[2002]", game.codes.toString());
        assertNotNull(game.last());
        assertEquals("cancel login", game.last().getMsg());
        assertTrue(Player.dialogWith(R.id.dcn_login) == null);
    }

    @Test
    public void networkFailureIsRetriedUntilTheServerAnswers() throws Exception {
        // The SDK keeps this server's address, so the server is restarted on the same port to
        // answer a later retry.
        int port = server.port();
        server.stop();
        Player.typeLogin("player01", "secret01");
        // sHttpReqCount reaching 1 shows that a retry was scheduled after the first failed
        // request, and the game has been told nothing yet.
        assertTrue("no retry scheduled", Player.runUntil(() -> LoginFragment2.sHttpReqCount == 1));
        assertTrue(game.codes.isEmpty());

        server = new SdkApiServer().start(port);
        // The scheduled retry reaches the restarted server and the login completes.
        assertTrue(Player.runUntil(() -> !game.codes.isEmpty()));
        assertEquals("[2000]", game.codes.toString());
        assertEquals("u10001", game.last().getUmid());
        // The restarted server saw exactly one login request, so the retry did not send
        // duplicates.
        assertEquals(1, server.calls().stream().filter(c -> c.path.equals("/api/user/login")).count());
    }

    @Test
    public void networkFailureAfterThreeRetriesIsReported() {
        server.stop();
        Player.typeLogin("player01", "secret01");
        // the first try and three retries 3 s apart, then the failure
        assertTrue(Player.runUntil(() -> !game.codes.isEmpty()));
        // After the retries run out, the game gets 2001.
        assertEquals("[2001]", game.codes.toString());
        assertEquals(demo.getString(R.string.dcn_login_failed), ShadowToast.getTextOfLatestToast());
        // The retry counter is back to zero, so a later login starts its retries over.
        assertEquals(0, LoginFragment2.sHttpReqCount);
        // The login view stays open for another try.
        assertTrue(Player.dialogWith(R.id.dcn_login).findViewById(R.id.dcn_login).isShown());
    }

    @Test
    public void loginButtonOfTheDemoLogsIn() {
        // the game screen's own login button opens the dialog with the demo's listener
        Player.pauseBetweenCalls();
        // The pause first is needed because the SDK drops a second call within 500 ms, and the
        // dialog was opened only just before.
        demo.findViewById(R.id.login).performClick();
        Player.idleFor(100);
        Player.typeLogin("player02", "secret02");
        // The demo's own listener shows a toast that starts with this prefix on success; the wait
        // ends on that toast.
        assertTrue(Player.runUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("登录成功回调->")));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("u10002"));
        // This login went to the demo's listener, not to game.
        assertTrue(game.codes.isEmpty());
        // The demo's login button stays visible after logging in.
        assertEquals(View.VISIBLE, demo.findViewById(R.id.login).getVisibility());
    }

    /** The answer of the image the captcha dialog shows (the player reads it), or null. */
    private String captchaAnswer() {
        // Scans the server's captcha records; a record that has an answer is treated as the image
        // now shown, and the first such record is returned.
        for (String id : server.data().getAsJsonObject("captchas").keySet()) {
            JsonObject a = server.data().getAsJsonObject("captchas").getAsJsonObject(id);
            if (a.has("answer")) {
                return a.get("answer").getAsString();
            }
        }
        return null;
    }

    private void typeCaptcha(String answer) {
        Player.idleFor(300); // the image's reply reaches the dialog
        ((EditText) Player.dialogWith(R.id.gv_code_et).findViewById(R.id.gv_code_et)).setText(answer);
    }

    /** The server asks for the image captcha (2056); the graphic verification SDK's dialog takes it. */
    private void loginAsksForTheImageCaptcha() {
        // Makes the server answer the login with the captcha request instead of a result.
        server.data().addProperty("image_captcha_login", true);
        ApiHelper.init(demo); // GV_API_HOST of this run (the captcha SDK reads it once a process)
        Player.typeLogin("player01", "secret01");
        // Waits for both the captcha dialog and a stored answer, since the image request and the
        // dialog arrive separately.
        assertTrue(Player.runUntil(() -> Player.dialogWith(R.id.gv_code_et) != null && captchaAnswer() != null));
        // While the captcha is pending, the game has not been called back.
        assertTrue(game.codes.isEmpty());
    }

    @Test
    public void imageCaptchaTypedRightLetsTheLoginOn() {
        loginAsksForTheImageCaptcha();
        String answer = captchaAnswer();
        // Types a four-digit answer one higher than the right one, wrapping at 10000, so it is
        // always wrong: "0417" gives "0418", and "9999" gives (9999+1)%10000 = 0, formatted as
        // "0000".
        typeCaptcha(String.format("%04d", (Integer.parseInt(answer) + 1) % 10_000));
        // The dialog shows its retry hint, and a new answer is stored for the new image.
        assertTrue(Player.runUntil(() -> captchaAnswer() != null && "验证码错误，请重新输入".equals(
                ((TextView) Player.dialogWith(R.id.gv_ver_hint_tv).findViewById(R.id.gv_ver_hint_tv)).getText().toString())));
        assertTrue(game.codes.isEmpty());
        typeCaptcha(captchaAnswer()); // a new image came
        assertTrue(Player.runUntil(() -> !game.codes.isEmpty()));
        assertEquals("[2000]", game.codes.toString());
        SdkApiServer.Call call = server.lastCall("api/user/login");
        // The login retried with the captcha result sends a 32-character v_params value.
        assertEquals(32, call.param("v_params").length());
        // The captcha dialog is gone once the login has succeeded.
        assertEquals(null, Player.dialogWith(R.id.gv_code_et));
    }

    @Test
    public void closedImageCaptchaGoesBackToTheForm() {
        loginAsksForTheImageCaptcha();
        // Closes the captcha dialog without answering.
        Player.click(R.id.gv_close);
        assertTrue(Player.runUntil(() -> Player.dialogWith(R.id.gv_code_et) == null));
        // The extra wait gives any late callback time to arrive before the test checks that there
        // was none.
        Player.idleFor(300);
        assertTrue(game.codes.isEmpty());
        // The player is back on the password form, and the game has not been told anything.
        assertTrue(Player.dialogWith(R.id.dcn_login).findViewById(R.id.dcn_login).isShown());
    }
}
