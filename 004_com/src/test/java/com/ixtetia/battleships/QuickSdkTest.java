/*
 * Exercises the game's QuickSDK calls end to end. Each call goes from QuickSDK to the dorrevik
 * channel adapters and on into the SDK. Results come back to the notifiers QucikSdkHelper
 * registered, which append them in order to its events list. The tests assert that list together
 * with the requests the SDK server recorded. Each test starts the server before the game, so the
 * SDK init made during launch reaches it. Teardown resets static state, so events, the user and
 * the helper start empty every time.
 */
package com.ixtetia.battleships;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.dorrevik.R;
import com.dorrevik.standin.AccountFlowHandlers;
import com.dorrevik.standin.AntiAddictionServer;
import com.dorrevik.standin.SdkApiServer;
import com.dorrevik.util.Util;
import com.google.gson.JsonObject;
import com.quicksdk.User;
import com.quicksdk.apiadapter.dorrevik.ActivityAdapter;
import com.quicksdk.apiadapter.dorrevik.CheckGameRoleInfo;
import com.quicksdk.apiadapter.dorrevik.ExtendAdapter;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The game's QuickSDK calls as the program joins them: QuickSDK (stand-in) hands them to the dorrevik
 * channel (006), which calls 001; results come back to the notifiers QucikSdkHelper registered.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickSdkTest {
    private SdkApiServer server;
    private MainActivity game;

    @Before
    public void start() throws Exception {
        // The server starts first because launching the game already sends the SDK init request to
        // it.
        server = Launch.startServer();
        game = Launch.startGame().get();
    }

    @After
    public void stop() {
        if (server != null) server.stop();
        Launch.reset();
    }

    /**
     * The helper's live list. instance is set only inside the init success callback, so this works
     * only after QuickSDK reported a successful init.
     */
    private List<String> events() {
        return QucikSdkHelper.instance.events;
    }

    @Test
    public void initLoadsTheDorrevikChannelWhichFindsTheSdkResources() {
        // Right after launch the only event is the init success. There is no login, cancel or
        // failure yet.
        assertEquals("[init]", events().toString());
        // The channel adapter resolves a resource by name and type to the same id the SDK's R
        // class holds, so its layouts are found at runtime.
        assertEquals(R.layout.dcn_sdk_splash, ActivityAdapter.getResId("dcn_sdk_splash", "layout"));
        // The game package's R and the SDK's R give the same id for this string, so both packages
        // read one resource table.
        assertEquals(R.string.dcn_init_msg, com.brilatra.tjzs.dl.R.string.dcn_init_msg);
        assertNull(User.getInstance().getUserInfo(game));
    }

    /** The game (its script) calls toLogin and the player logs in with a password in 001's dialog. */
    private void logIn(String name, String password, String uid) throws Exception {
        Launch.waitOutDoubleClick();
        game.toLogin();
        Launch.typeLogin(name, password);
        // runUntil returns whether the condition came true in time, and the failure message
        // carries the events seen so far.
        assertTrue("no login; events " + events(), Launch.runUntil(() -> events().contains("login:" + uid)));
    }

    /** A minor logs in outside the allowed hours: 001's anti-addiction notice shows in this program too. */
    @Test
    public void aMinorOutsideTheAllowedHoursSeesTheAntiAddictionNotice() throws Exception {
        AntiAddictionServer daa = new AntiAddictionServer().start(0);
        try {
            // Points the SDK's DAA_API_HOST meta-data at the local anti-addiction server, with a
            // trailing slash, before the login that reads it.
            org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName())
                    .applicationInfo.metaData.putString("DAA_API_HOST", daa.origin() + "/");
            daa.data().addProperty("clock", "2026-12-15T15:00"); // a Tuesday afternoon
            // Real-name data for a verified 15-year-old who is not an adult, so the anti-addiction
            // rules for minors apply.
            JsonObject real = new JsonObject();
            real.addProperty("real_setting_status", 1);
            real.addProperty("real_result_status", 1);
            real.addProperty("age", 15);
            real.addProperty("adult", 0);
            real.addProperty("birthday", "20110101");
            real.addProperty("idCard_md5", "5f2b1c0d9e8a7b6c5f2b1c0d9e8a7b6c");
            JsonObject minor = AccountFlowHandlers.account(10004, "minor04", "secret10004", "");
            minor.add("real_info", real);
            // The account is added to the server's account list, so the password login below is
            // accepted.
            server.data().getAsJsonArray("accounts").add(minor);
            Launch.waitOutDoubleClick();
            game.toLogin();
            Launch.typeLogin("minor04", "secret10004");
            assertTrue(Launch.runUntil(() -> Launch.showingDialogWith(R.id.daa_tips_positive) != null));
        } finally {
            // In finally, so the anti-addiction server stops even when an assertion fails.
            daa.stop();
        }
    }

    @Test
    public void passwordLoginInTheSdkDialogReachesTheLoginNotifier() throws Exception {
        logIn("player01", "secret01", "u10001");

        // The login event follows the init event, with no failure or cancel in between.
        assertEquals("[init, login:u10001]", events().toString());
        assertEquals("player01", server.lastCall("api/user/login").param("username"));
        UserInfo user = User.getInstance().getUserInfo(game);
        assertEquals("u10001", user.getUID());
        // The token QuickSDK hands the game equals the session token the SDK holds.
        assertEquals(Launch.sessionToken(), user.getToken());
        // player01 carries age "0", and the channel does not report itself as an adult channel.
        assertEquals("0", user.getAge());
        assertFalse(ExtendAdapter.getInstance().isAdultChannel());
        // After a successful login the SDK's login dialog is no longer showing.
        assertNull(Launch.showingDialogWith(R.id.dcn_login));
    }

    @Test
    public void closingTheLoginDialogReachesTheCancelNotifier() throws Exception {
        game.toLogin();
        Launch.runUntil(() -> Launch.showingDialogWith(R.id.dcn_login_close) != null);
        Dialog login = Launch.showingDialogWith(R.id.dcn_login_close);
        assertNotNull("no login dialog", login);

        // Clicking the dialog's close button must reach the cancel notifier and leave no user
        // behind.
        login.findViewById(R.id.dcn_login_close).performClick();
        assertTrue(Launch.runUntil(() -> events().contains("login cancelled")));
        assertEquals("[init, login cancelled]", events().toString());
        assertNull(User.getInstance().getUserInfo(game));
    }

    @Test
    public void logoutEndsTheSdkSessionAndReachesTheLogoutNotifier() throws Exception {
        logIn("player01", "secret01", "u10001");
        // Captured before logout so the logout request can be matched against the token that the
        // login issued.
        String token = Launch.sessionToken();
        Launch.waitOutDoubleClick();

        User.getInstance().logout(game);
        assertTrue(Launch.runUntil(() -> events().contains("logout")));
        assertEquals("[init, login:u10001, logout]", events().toString());
        // Both the SDK's own logged-in flag and QuickSDK's user are cleared, not only the notifier
        // event.
        assertFalse(Util.isLogined(RuntimeEnvironment.getApplication()));
        assertNull(User.getInstance().getUserInfo(game));
        assertEquals(token, server.lastCall("api/user/logout").param("token"));
    }

    @Test
    public void roleDataGoesThroughTheChannelToTheSdkServer() throws Exception {
        GameRoleInfo role = new GameRoleInfo();
        role.setServerID("7");
        role.setServerName("七区");
        role.setGameRoleID("r-42");
        role.setGameRoleName("舰长");
        role.setGameRoleLevel("12");
        role.setRoleCreateTime("1700000000");

        // before a login 001 sends nothing and says so
        User.getInstance().setGameRoleInfo(game, role, true);
        // The first submit happens before a login, so the SDK only logs a refusal message under
        // this tag.
        assertEquals("请登录后再提交游戏数据", ShadowLog.getLogsForTag("submitResult-------->").get(0).msg);
        assertNull(server.lastCall("api/role/submit"));

        logIn("player01", "secret01", "u10001");
        User.getInstance().setGameRoleInfo(game, role, true);
        // The second log entry under this tag arrives asynchronously once the server answers.
        assertTrue(Launch.runUntil(() -> ShadowLog.getLogsForTag("submitResult-------->").size() == 2));
        assertEquals("true", ShadowLog.getLogsForTag("submitResult-------->").get(1).msg);
        SdkApiServer.Call call = server.lastCall("api/role/submit");
        assertEquals("7", call.param("zone_id"));
        assertEquals("七区", call.param("zone_name"));
        assertEquals("r-42", call.param("role_id"));
        assertEquals("舰长", call.param("role_name"));
        assertEquals("12", call.param("role_level"));
        // The role creation time is given in seconds and sent in milliseconds, so 1700000000
        // becomes 1700000000000, that is, times 1000.
        assertEquals("1700000000000", call.param("role_ctime"));
        assertEquals(Launch.sessionToken(), call.param("token"));
        // The channel also keeps the last submitted role id.
        assertEquals("r-42", CheckGameRoleInfo.getGameRoleID());
    }
}
