/*
 * Drives logins through the SDK's login dialog against a local SdkApiServer. Each test edits the
 * server's account or close_test data before typing credentials, then checks which dialog the
 * reply routes to and what the game's Player.Logins listener hears. Setup resets Player, starts
 * the server, points the SDK at it, starts the demo and opens the login dialog, so every test
 * begins on the login view. Dialogs are found by a view id they contain and clicked through
 * Player. Server state is read back from data() to confirm activations, used codes and newly known
 * devices.
 */
package com.dorrevik.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.activity.InnerDemoActivity;
import com.dorrevik.fragment.LoginFragment2;
import com.dorrevik.impl.Dorrevik;
import com.dorrevik.standin.SdkApiServer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Login replies that route elsewhere because of the account's state: a banned account, the closed beta (3049, 3048, 3052), device protection. */
@RunWith(RobolectricTestRunner.class)
public class AccountStateLoginTest {
    private SdkApiServer server;
    private InnerDemoActivity demo;
    /**
     * Collects the codes and login infos the SDK reports to the game. An empty codes list means
     * the login has not ended for the game.
     */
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

    /**
     * Returns the live JSON object of the account with this mid, so edits through it change what
     * later logins see. An unknown mid fails the test rather than returning null.
     */
    private JsonObject account(long mid) {
        for (JsonElement e : server.data().getAsJsonArray("accounts")) {
            if (e.getAsJsonObject().get("mid").getAsLong() == mid) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no account " + mid);
    }

    /**
     * Attaches a ban to the account. until is an epoch-millisecond time set a day ahead or a
     * minute past by the tests below, and the appeal button points at a page on the same server.
     */
    private void ban(long mid, long until) {
        JsonObject ban = new JsonObject();
        ban.addProperty("forbid_type", "封停");
        ban.addProperty("forbid_code", 1001);
        ban.addProperty("allow_date", until);
        ban.addProperty("msg_desc", "账号因违规被封停");
        ban.addProperty("button1_name", "申述");
        ban.addProperty("button1_url", server.origin() + "/faq/user_agmt.html");
        account(mid).add("ban", ban);
    }

    @Test
    public void bannedAccountShowsTheBan() {
        // 86_400_000 ms is one day, so the ban is still running at login.
        ban(10002, System.currentTimeMillis() + 86_400_000L);
        Player.typeLogin("player02", "secret02");
        // The condition is polled while the reply is handled, so it needs both the dialog to exist
        // and the ban view in it to be shown.
        assertTrue(Player.runUntil(() -> Player.dialogWith(R.id.dcn_login_banned_desc) != null
                && Player.dialogWith(R.id.dcn_login_banned_desc).findViewById(R.id.dcn_login_banned_desc).isShown()));
        Dialog d = Player.dialogWith(R.id.dcn_login_banned_desc);
        assertEquals("账号因违规被封停", ((TextView) d.findViewById(R.id.dcn_login_banned_desc)).getText().toString());
        assertEquals("申述", ((Button) d.findViewById(R.id.dcn_login_banned_button1)).getText().toString());
        assertTrue(((TextView) d.findViewById(R.id.dcn_login_banned_deadline)).getText().length() > 0);
        // Idling further checks that no login callback arrives late either.
        Player.idleFor(300);
        assertTrue(game.codes.toString(), game.codes.isEmpty());
        assertFalse(LoginFragment2.sIsLogined);
    }

    @Test
    public void endedBanLetsThePlayerIn() {
        // A ban whose end time is 60 s in the past no longer stops the login.
        ban(10002, System.currentTimeMillis() - 60_000L);
        Player.typeLogin("player02", "secret02");
        assertTrue(Player.runUntil(() -> !game.codes.isEmpty()));
        assertEquals("[2000]", game.codes.toString());
    }

    /** The closed-beta dialog's button with this text, clicked. */
    private void tapCloseTest(String text) {
        // The same right button is relabelled between stages of the closed-beta dialog, so
        // checking its text pins which stage is showing before it is clicked.
        Player.pauseBetweenCalls();
        Dialog d = Player.dialogWith(R.id.dcn_right_btn);
        Button right = (Button) d.findViewById(R.id.dcn_right_btn);
        assertEquals(text, right.getText().toString());
        right.performClick();
        Player.idleFor(50);
    }

    @Test
    public void closedBetaTakesAnActivationCode() {
        // Only the beta is switched on. player01 has no activation yet, so the login stops at the
        // dialog and the game hears nothing.
        server.data().getAsJsonObject("close_test").addProperty("enabled", true);
        Player.typeLogin("player01", "secret01");
        assertTrue(Player.runUntil(() -> Player.dialogWith(R.id.dcn_right_btn) != null));
        assertTrue(game.codes.isEmpty());

        tapCloseTest("输入激活码");
        // The input belongs to the same dialog, so d is reused for both submits below.
        Dialog d = Player.dialogWith(R.id.dcn_close_test_input);
        ((EditText) d.findViewById(R.id.dcn_close_test_input)).setText("BETA-0000-0000");
        tapCloseTest("提交激活码");
        // An unknown code is refused with a toast and leaves the game unanswered, so a second code
        // can be tried in the same dialog.
        assertTrue(Player.runUntil(() -> "激活码无效或已被使用".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(game.codes.isEmpty());

        ((EditText) d.findViewById(R.id.dcn_close_test_input)).setText("BETA-7F3K-2Q9M");
        tapCloseTest("提交激活码");
        assertTrue(Player.runUntil(() -> !game.codes.isEmpty()));
        assertEquals("[2000]", game.codes.toString());
        assertEquals("u10001", game.last().getUmid());
        JsonObject beta = server.data().getAsJsonObject("close_test");
        assertTrue(beta.getAsJsonArray("activated").toString(), beta.getAsJsonArray("activated").toString().contains("10001"));
        // Only the accepted code is removed from the server's list; the other code stays.
        assertEquals("[\"BETA-8H2N-5R1P\"]", beta.getAsJsonArray("codes").toString());
        assertNotNull(server.lastCall("api/user/activate"));
    }

    /**
     * Reads a text view from whichever dialog currently holds the closed-beta right button.
     */
    private static String closeTestText(int id) {
        return ((TextView) Player.dialogWith(R.id.dcn_right_btn).findViewById(id)).getText().toString();
    }

    @Test
    public void closedBetaWithoutAccessOnlyLetsThePlayerLeave() {
        JsonObject beta = server.data().getAsJsonObject("close_test");
        beta.addProperty("enabled", true);
        // With need_code false there is no activation path, so the right button only leaves. The
        // open time a day ahead keeps the game closed.
        beta.addProperty("need_code", false); // 3048
        beta.addProperty("open_service_time", System.currentTimeMillis() + 86_400_000L);
        Player.typeLogin("player01", "secret01");
        assertTrue(Player.runUntil(() -> Player.dialogWith(R.id.dcn_right_btn) != null));
        assertEquals("本次封测仅限受邀玩家参加", closeTestText(R.id.dcn_close_test_desc));
        tapCloseTest("退出游戏");
        // Leaving finishes the demo activity itself.
        assertTrue(demo.isFinishing());
        assertFalse(game.codes.toString(), game.codes.contains(2000));
    }

    @Test
    public void activationBeforeTheOpenTimeWaitsForTheServerToOpen() {
        JsonObject beta = server.data().getAsJsonObject("close_test");
        beta.addProperty("enabled", true);
        beta.addProperty("open_service_time", System.currentTimeMillis() + 86_400_000L);
        Player.typeLogin("player01", "secret01");
        assertTrue(Player.runUntil(() -> Player.dialogWith(R.id.dcn_right_btn) != null));
        tapCloseTest("输入激活码");
        ((EditText) Player.dialogWith(R.id.dcn_close_test_input).findViewById(R.id.dcn_close_test_input)).setText("BETA-8H2N-5R1P");
        tapCloseTest("提交激活码"); // the code is taken (3052): wait for the open time
        // After a valid code before the open time, the dialog stays with a changed description and
        // a right button that only leaves. The left button switches accounts back to the login
        // view.
        assertTrue(Player.runUntil(() -> closeTestText(R.id.dcn_close_test_desc).startsWith("您已提交激活码")));
        assertEquals("退出游戏", closeTestText(R.id.dcn_right_btn));
        Player.click(R.id.dcn_left_btn); // 切换账号

        Player.typeLogin("player01", "secret01"); // activated, not open yet: 3052
        assertTrue(Player.runUntil(() -> Player.dialogWith(R.id.dcn_right_btn) != null));
        assertEquals("游戏尚未正式开服", closeTestText(R.id.dcn_clote_test_title));
        assertEquals("激活成功，游戏开服后即可进入", closeTestText(R.id.dcn_close_test_desc));
        assertTrue(game.codes.isEmpty());
        Player.click(R.id.dcn_left_btn);

        // Moving the open time one second into the past is enough for the same account to get in,
        // with no new code.
        beta.addProperty("open_service_time", System.currentTimeMillis() - 1000);
        Player.typeLogin("player01", "secret01");
        assertTrue(Player.runUntil(() -> !game.codes.isEmpty()));
        assertEquals("[2000]", game.codes.toString());
    }

    @Test
    public void protectedAccountOnANewDeviceProvesItWithAnSmsCode() {
        // With device_protect set, this account's login from an unknown udid stops at the SMS
        // check.
        account(10001).addProperty("device_protect", true);
        Player.typeLogin("player01", "secret01");
        assertTrue(Player.runUntil(() -> Player.dialogWith(R.id.dcn_device_protect_login) != null
                && Player.dialogWith(R.id.dcn_device_protect_login).findViewById(R.id.dcn_device_protect_login).isShown()));
        Dialog d = Player.dialogWith(R.id.dcn_device_protect_login);
        // The phone number is shown masked.
        assertEquals("安全手机：138******01", ((TextView) d.findViewById(R.id.dcn_device_protect_phone)).getText().toString());
        assertTrue(game.codes.isEmpty());

        Player.click(R.id.dcn_device_protect_send_again);
        // The server records the code it sends under the phone number. The test reads it back as a
        // player would from the SMS.
        assertTrue(Player.runUntil(() -> server.data().getAsJsonObject("sms_codes").has("13800000001")));
        String code = server.data().getAsJsonObject("sms_codes").get("13800000001").getAsString();
        ((EditText) d.findViewById(R.id.dcn_device_protect_code)).setText(code);
        Player.click(R.id.dcn_device_protect_login);
        assertTrue(Player.runUntil(() -> !game.codes.isEmpty()));
        assertEquals("[2000]", game.codes.toString());
        assertEquals("u10001", game.last().getUmid());
        // The udid sent with the last login request has been added to the account's known devices.
        String udid = server.lastCall("api/user/login").param("udid");
        assertTrue(account(10001).getAsJsonArray("known_devices").toString().contains(udid));
    }
}
