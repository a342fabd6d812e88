/*
 * Runs logins against two local servers: the SDK API, and an anti-addiction API whose origin is
 * written into the app's DAA_API_HOST metadata. Tests check how the real_info in the login reply
 * decides whether the check runs, what api/init receives, and whether the game hears 2000 or 2001.
 * Setup adds three accounts (an adult, a minor and one with no real-name result), each with
 * password secret plus its mid, before the demo and login dialog start. Each test then edits the
 * anti-addiction server's businessConfig, played time or clock to steer the outcome, and drives
 * the tips and real-name dialogs that follow through Player.
 */
package com.dorrevik.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.dorrevik.R;
import com.dorrevik.activity.InnerDemoActivity;
import com.dorrevik.antiaddiction.AntiAddictionSdk;
import com.dorrevik.fragment.LoginFragment2;
import com.dorrevik.impl.Dorrevik;
import com.dorrevik.standin.AccountFlowHandlers;
import com.dorrevik.standin.AntiAddictionServer;
import com.dorrevik.standin.SdkApiServer;
import com.dorrevik.util.Util;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The anti-addiction check that ends a login (AntiAddictionHelper -> AntiAddictionSdk) against the
 * anti-addiction API stand-in: an adult plays, a tourist plays until the tourist time is used up,
 * a minor only in the allowed hours; a tourist made to give a real name at login (202) or whose
 * time ends in play (204) gets the SDK's real-name dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class AntiAddictionLoginTest {
    private SdkApiServer server;
    private AntiAddictionServer daa;
    private InnerDemoActivity demo;
    private final Player.Logins game = new Player.Logins();

    @Before
    public void start() throws Exception {
        Player.reset();
        server = new SdkApiServer().start(0);
        daa = new AntiAddictionServer().start(0);
        Player.pointSdkAt(server);
        Application app = RuntimeEnvironment.getApplication();
        // Written into the application's metadata through the shadow package manager before the
        // demo is started.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("DAA_API_HOST", daa.origin() + "/");
        // accounts whose real-name state the game's server keeps (real_info of the login reply)
        addAccount(10003, "adult03", realInfo(1, 1, 30, 1, "19960101"));
        // Age 15 with adult 0 marks this account a minor.
        addAccount(10004, "minor04", realInfo(1, 1, 15, 0, "20110101"));
        // Setting status 1 but result 0, with no age or birthday. This is the account the tests
        // below log in as a tourist.
        addAccount(10005, "guest05", realInfo(1, 0, 0, 0, ""));
        demo = Player.startDemo();
        Dorrevik.getInstance().openLoginDialog(demo, game);
        Player.idleFor(100);
    }

    @After
    public void stop() {
        server.stop();
        daa.stop();
        Player.reset();
    }

    /**
     * Builds the real_info object. The id-card hash is filled only when result is 1; otherwise it
     * is an empty string.
     */
    private static JsonObject realInfo(int setting, int result, int age, int adult, String birthday) {
        JsonObject r = new JsonObject();
        r.addProperty("real_setting_status", setting);
        r.addProperty("real_result_status", result);
        r.addProperty("age", age);
        r.addProperty("adult", adult);
        r.addProperty("birthday", birthday);
        r.addProperty("idCard_md5", result == 1 ? "5f2b1c0d9e8a7b6c5f2b1c0d9e8a7b6c" : "");
        return r;
    }

    /**
     * Appends the record AccountFlowHandlers builds, with real_info added, to the server's account
     * list. The name then logs in with secret followed by the mid, for example secret10003.
     */
    private void addAccount(long mid, String name, JsonObject realInfo) {
        JsonObject a = AccountFlowHandlers.account(mid, name, "secret" + mid, "");
        a.add("real_info", realInfo);
        server.data().getAsJsonArray("accounts").add(a);
    }

    private void logIn(String name, long mid) {
        Player.typeLogin(name, "secret" + mid);
    }

    @Test
    public void adultPlays() {
        logIn("adult03", 10003);
        assertTrue(Player.runUntil(() -> !game.codes.isEmpty()));
        assertEquals("[2000]", game.codes.toString());
        assertEquals("u10003", game.last().getUmid());
        // The init call is signed and carries the mid as sourceUid, plus the verification and
        // adult flags taken from real_info.
        AntiAddictionServer.Call init = daa.lastCall("api/init");
        assertTrue(init.signed);
        assertEquals("10003", init.param("sourceUid"));
        assertEquals("1", init.param("verifyStatus"));
        assertEquals("1", init.param("isAdult"));
        assertEquals("1001", init.param("gameId"));
    }

    @Test
    public void accountWithoutRealNameStateSkipsTheCheck() {
        Player.typeLogin("player01", "secret01");
        assertTrue(Player.runUntil(() -> !game.codes.isEmpty()));
        assertEquals("[2000]", game.codes.toString());
        // player01 comes from the default data without real_info, so no init call is made at all.
        assertNull(daa.lastCall("api/init"));
    }

    @Test
    public void touristPlaysWhileTheTouristTimeLasts() {
        logIn("guest05", 10005);
        assertTrue(Player.runUntil(() -> !game.codes.isEmpty()));
        assertEquals("[2000]", game.codes.toString());
        AntiAddictionServer.Call init = daa.lastCall("api/init");
        // A tourist sends an empty verifyStatus.
        assertEquals("", init.param("verifyStatus"));
    }

    @Test
    public void touristWhoseTimeIsUsedUpIsRefused() {
        // The key holds gameId 1001 and mid 10005. The value is in minutes: 59.95 further down
        // leaves 0.05 minutes, the 3 s noted there, so 60 is the whole tourist allowance and this
        // login is refused.
        daa.data().getAsJsonObject("played").addProperty("1:1001:10005", 60);
        logIn("guest05", 10005);
        assertTrue(Player.runUntil(() -> !game.codes.isEmpty()));
        assertEquals("[2001]", game.codes.toString());
        assertEquals("防沉迷禁止登录", game.last().getMsg());
        // The refused login returns to the login view and leaves the SDK's logged-in flag false.
        assertTrue("back on the login view", Player.dialogWith(R.id.dcn_login).findViewById(R.id.dcn_login).isShown());
        assertEquals(false, LoginFragment2.sIsLogined);
    }

    /** The tourist limit dialog's 前往实名 (touristLimitHandle 3); the SDK's real-name dialog opens. */
    private Dialog goToRealName() {
        // Waits for the tourist tip, checks that its positive button reads the real-name label,
        // clicks it, and returns the SDK's real-name dialog that opens next.
        assertTrue(Player.runUntil(() -> Player.dialogWith(R.id.daa_tips_positive) != null));
        Dialog tip = Player.dialogWith(R.id.daa_tips_positive);
        assertEquals("前往实名", ((TextView) tip.findViewById(R.id.daa_tips_positive)).getText().toString());
        Player.click(R.id.daa_tips_positive);
        assertTrue(Player.runUntil(() -> Player.dialogWith(R.id.dcn_real_name_commit) != null));
        return Player.dialogWith(R.id.dcn_real_name_commit);
    }

    @Test
    public void touristMadeToGiveRealName202EntersItAndPlays() {
        // realNameStatus 1 with touristLimitHandle 3 makes the login itself stop at the tip before
        // the game hears anything.
        daa.data().getAsJsonObject("businessConfig").addProperty("realNameStatus", 1);
        daa.data().getAsJsonObject("businessConfig").addProperty("touristLimitHandle", 3);
        logIn("guest05", 10005);
        Dialog realName = goToRealName(); // 202
        assertTrue(game.codes.isEmpty());
        EditText name = (EditText) realName.findViewById(R.id.dcn_name_ed);
        assertEquals("请输入真实姓名", name.getHint().toString());
        name.setText("张三");
        ((EditText) realName.findViewById(R.id.dcn_id_number_ed)).setText("110105199003071239");
        Player.click(R.id.dcn_real_name_commit);
        // api/ml/realName -> cpCommitRealName (api/init with the verified adult) -> the login ends
        assertTrue(Player.runUntil(() -> !game.codes.isEmpty()));
        Player.idleFor(500); // once
        assertEquals("[2000]", game.codes.toString());
        // The name goes to the game's server through api/ml/realName. The init that follows
        // reports an adult, and the identity status becomes 2.
        assertEquals("张三", server.lastCall("api/ml/realName").param("real_name"));
        assertEquals("1", daa.lastCall("api/init").param("isAdult"));
        assertEquals(2, AntiAddictionSdk.getInstance().getIdentityStatus());
    }

    @Test
    public void touristTurnsThePhoneInTheRealNameFormThenEntersIt() {
        daa.data().getAsJsonObject("businessConfig").addProperty("realNameStatus", 1);
        daa.data().getAsJsonObject("businessConfig").addProperty("touristLimitHandle", 1);
        Player.click(R.id.dcn_login_close); // the game logs in again from a screen that is recreated on a turn
        // A plain Activity built and set up so it can be recreated. The login dialog is reopened
        // on it with a fresh listener, while demo stays behind.
        org.robolectric.android.controller.ActivityController<android.app.Activity> screen =
                org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup();
        Player.pauseBetweenCalls();
        Dorrevik.getInstance().openLoginDialog(screen.get(), new Player.Logins());
        logIn("guest05", 10005);
        assertTrue(Player.runUntil(() -> Player.dialogWith(R.id.daa_name_ed) != null));
        // The screen is recreated while the anti-addiction real-name form shows. The form is then
        // looked up again, so the test depends on it being found after the turn.
        screen.recreate();
        Player.idleFor(100);
        Dialog realName = Player.dialogWith(R.id.daa_name_ed);
        ((EditText) realName.findViewById(R.id.daa_name_ed)).setText("张三");
        ((EditText) realName.findViewById(R.id.daa_id_number_ed)).setText("110105199003071239");
        // This form belongs to the anti-addiction SDK and submits through api/submitReal, not
        // through the game's server.
        Player.click(R.id.daa_tips_positive);
        assertTrue(Player.runUntil(() -> daa.lastCall("api/submitReal") != null));
        Player.idleFor(500); // the answer reaches the form's caller
        assertEquals(2, AntiAddictionSdk.getInstance().getIdentityStatus());
    }

    @Test
    public void touristWhoseTimeEndsInPlay204DeclinesRealNameAndIsLoggedOut() {
        daa.data().getAsJsonObject("businessConfig").addProperty("realNameStatus", 2);
        daa.data().getAsJsonObject("businessConfig").addProperty("touristLimitHandle", 3);
        daa.data().getAsJsonObject("played").addProperty("1:1001:10005", 59.95); // 3 s left
        logIn("guest05", 10005);
        // The tourist first gets in with 2000. The tip only appears once the remaining time runs
        // out during play.
        assertTrue(Player.runUntil(() -> !game.codes.isEmpty()));
        assertEquals("[2000]", game.codes.toString());
        goToRealName(); // the countdown ran out: 204
        // Declining the real-name form logs the player out: the anti-addiction server sees
        // api/logout and the stored user record is cleared.
        Player.click(R.id.dcn_real_name_cancel);
        assertTrue(Player.runUntil(() -> daa.lastCall("api/logout") != null));
        assertNull(Util.getUserTO(demo));
    }

    @Test
    public void minorOutsideTheAllowedHoursIsToldAndRefused() {
        // The anti-addiction server's clock is fixed, so the allowed-hours rule is decided by this
        // time and not by the host's.
        daa.data().addProperty("clock", "2026-12-15T15:00"); // a Tuesday afternoon
        logIn("minor04", 10004);
        assertTrue(Player.runUntil(() -> Player.dialogWith(R.id.daa_tips_positive) != null));
        Dialog tip = Player.dialogWith(R.id.daa_tips_positive);
        // The tip must contain the limit text kept in the server's data.
        assertTrue(Player.texts(tip).toString(), Player.texts(tip).contains(daa.data().get("underage_limit_tip").getAsString()));
        assertTrue(game.codes.isEmpty());

        // The game hears 2001 only after the tip is acknowledged.
        Player.click(R.id.daa_tips_positive);
        assertTrue(Player.runUntil(() -> !game.codes.isEmpty()));
        assertEquals("[2001]", game.codes.toString());
        assertEquals("防沉迷禁止登录", game.last().getMsg());
        // init reported this account as a minor.
        assertEquals("0", daa.lastCall("api/init").param("isAdult"));
    }

    @Test
    public void minorInTheAllowedHoursPlays() {
        // Only the clock differs from the refused case above.
        daa.data().addProperty("clock", "2026-12-18T20:10"); // a Friday evening
        logIn("minor04", 10004);
        assertTrue(Player.runUntil(() -> !game.codes.isEmpty()));
        assertEquals("[2000]", game.codes.toString());
        assertEquals("u10004", game.last().getUmid());
        assertNotNull(daa.lastCall("api/init"));
    }
}
