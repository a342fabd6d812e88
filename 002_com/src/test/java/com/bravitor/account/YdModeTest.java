/*
 * Drives YDAccount end to end through the example game against a local YdServer for app 10002:
 * init with and without phone-state access, a refused init, login, login errors, real-name
 * authentication, payment, role reports, account switching and exit. Each test gets a fresh server
 * and freshly reset SDK singletons from setUp, starts the game, and then reads the game's
 * callbacks one at a time with event(). event() waits on the main looper and removes what it
 * returns, so a later event() with the same prefix sees only newer callbacks. Server-side checks
 * read the YdServer's recorded calls, mostly to assert that they were signed.
 */
package com.bravitor.account;

import static com.bravitor.account.YdTestSupport.PHONE_STATE;
import static com.bravitor.account.YdTestSupport.event;
import static com.bravitor.account.YdTestSupport.STORAGE;
import static com.bravitor.account.YdTestSupport.idle;
import static com.bravitor.account.YdTestSupport.startGame;
import static com.bravitor.account.YdTestSupport.useAccountScreen;
import static com.bravitor.account.YdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Process;

import com.bravitor.account.example.GameActivity;
import com.bravitor.account.util.PreferenceUtils;
import com.u8.standin.YdServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

/**
 * The in-house YD mode: the switch reply sdkFlag 1 (app 10002: YD login and pay), against the YD
 * server stand-in; and a refused switch.
 */
@RunWith(RobolectricTestRunner.class)
public class YdModeTest {
    /**
     * A new server per test, started in setUp and stopped in tearDown, so recorded calls and paid
     * orders never carry over between tests.
     */
    private YdServer server;

    @Before
    public void setUp() throws Exception {
        // startServer also points the SDK's login and pay URLs at this server and clears the
        // YDAccount, pay and screen singletons and the game's EVENTS, so each test starts from an
        // uninitialised SDK.
        server = YdTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Consumes the init event, so a later event("init:") in the same test waits for a new init
     * instead of matching this one.
     */
    private GameActivity startYdGame() {
        GameActivity game = startGame("10002", "ydopenkey10002");
        assertEquals("init success", event("init:"));
        return game;
    }

    /**
     * Login returns through the account screen: useAccountScreen fills and submits it and hands
     * the result back to the game, and the parsed login event is the reply.
     */
    private JSONObject login(GameActivity game, String user, String password) throws Exception {
        YDAccount.getInstance().login(game);
        useAccountScreen(game, user, password);
        return new JSONObject(event("login:"));
    }

    @Test
    public void initWithoutPhoneStateWaitsForThePermissionThenActivatesTheDevice() {
        GameActivity game = startYdGame();
        // Lets the first activation finish before the flag is cleared below; otherwise a late
        // write could set it back to true.
        waitFor("device activation", () -> PreferenceUtils.getPrefBoolean("is_device_active", false));
        // Again on a device never activated, without phone-state access: Robolectric's
        // PackageManager grants an app all its own manifest permissions, while a package that is
        // not installed answers PERMISSION_DENIED, as this one would before the grant.
        PreferenceUtils.setPrefBoolean("is_device_active", false);
        YDAccount.getInstance().packageName = "not.installed.example";
        // Cleared again, as startServer does before each test, before init is run a second time.
        YDAccount.isGetPre = false;
        YDAccount.getInstance().initMySDK();
        // The test expects the phone-state request to use code 204; the same code is answered
        // below with both permissions granted (0 is PERMISSION_GRANTED).
        assertEquals(204, shadowOf(game).getLastRequestedPermission().requestCode);
        // Nothing reaches the game until the permission answer arrives.
        assertTrue(GameActivity.EVENTS.isEmpty());
        game.onRequestPermissionsResult(204, new String[]{PHONE_STATE, STORAGE}, new int[]{0, 0});
        assertEquals("init success", event("init:"));
        waitFor("device activation", () -> PreferenceUtils.getPrefBoolean("is_device_active", false));
        assertTrue(server.lastCall("device/active").signed);
    }

    @Test
    public void initWithPhoneStateReportsAtOnce() {
        GameActivity game = startYdGame();
        // Robolectric grants the app its own manifest permissions, so init goes straight to the
        // switch call without asking.
        assertTrue(server.lastCall("sdk/switch").signed);
        assertNull(shadowOf(game).getLastRequestedPermission());
    }

    @Test
    public void initReportsFailureWhenTheSwitchIsRefused() {
        // An appId the server does not know fails, and so does a known appId with the wrong
        // openKey; the second reply must carry 403.
        startGame("99999", "nokey");
        assertTrue(event("init:").startsWith("init fail:"));
        startGame("10002", "wrongkey");
        String reply = event("init:");
        assertTrue(reply, reply.startsWith("init fail:") && reply.contains("403"));
    }

    @Test
    public void loginReturnsTheYdAccount() throws Exception {
        GameActivity game = startYdGame();
        JSONObject login = login(game, "ydtest01", "123456");
        // For the data set used here, ydtest01 maps to uid 200001 and is already real-name
        // authenticated, so both the login reply and the following auth event carry authState 1.
        assertEquals("200001", login.getString("uid"));
        assertEquals("ydtest01", login.getString("key"));
        assertEquals("yd", login.getString("openId"));
        assertEquals("1", login.getString("authState"));
        assertFalse(login.getString("token").isEmpty());
        assertEquals("1", new JSONObject(event("auth:")).getString("authState"));
        assertTrue(server.lastCall("user/login").signed);
    }

    @Test
    public void loginErrorsAndCancelReachTheGame() throws Exception {
        GameActivity game = startYdGame();
        // A wrong password comes back as code 1001; pressing cancel on the screen (null first
        // field) comes back as code 100.
        JSONObject wrong = login(game, "ydtest01", "000000");
        assertEquals(1001, wrong.getInt("code"));
        YDAccount.getInstance().login(game);
        useAccountScreen(game, null, null);
        assertEquals(100, new JSONObject(event("login:")).getInt("code"));
    }

    @Test
    public void realNameAuthenticationUpdatesTheAccount() throws Exception {
        GameActivity game = startYdGame();
        login(game, "ydtest02", "654321");
        // ydtest02 starts unauthenticated; after the name and ID number are submitted, the auth
        // event carries authState 1 and birthday 2000-01-01.
        assertEquals("0", new JSONObject(event("auth:")).getString("authState"));
        YDAccount.getInstance().goRealName(game);
        useAccountScreen(game, "张三", "11010120000101123X");
        JSONObject auth = new JSONObject(event("auth:"));
        assertEquals("1", auth.getString("authState"));
        assertEquals("2000-01-01", auth.getString("birthday"));
    }

    @Test
    public void payIsUnpaidUntilTheServerHasThePayment() throws Exception {
        GameActivity game = startYdGame();
        String uid = login(game, "ydtest01", "123456").getString("uid");

        // Three purchases, three outcomes: confirming before the server has the payment gives 2001
        // "unpaid", confirming after setPaid gives 2000 with the order number, and the negative
        // button gives 2002.
        game.buyGems("cp-1", uid);
        cashierButton(DialogInterface.BUTTON_POSITIVE);
        JSONObject unpaid = new JSONObject(event("pay:"));
        assertEquals(2001, unpaid.getInt("code"));
        assertEquals("unpaid", unpaid.getString("msg"));

        game.buyGems("cp-2", uid);
        AlertDialog cashier = cashier();
        // The order is marked paid while the cashier is still showing and before the confirm
        // click, so the confirm finds it paid.
        server.setPaid(server.lastOrderNo());
        cashier.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JSONObject paid = new JSONObject(event("pay:"));
        assertEquals(2000, paid.getInt("code"));
        assertEquals(server.lastOrderNo(), paid.getString("orderNo"));
        JSONObject order = new JSONObject(server.lastCall("order/create").params.get("json"));
        // buyGems asks for 650 fen; the created order's JSON carries it as the string "650"
        // together with the signed-in uid.
        assertEquals("650", order.getString("amount"));
        assertEquals(uid, order.getString("uid"));

        game.buyGems("cp-3", uid);
        cashierButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2002, new JSONObject(event("pay:")).getInt("code"));
    }

    /**
     * Waits until a cashier dialog is actually showing, then clears Robolectric's record of the
     * latest dialog, so the next call waits for a new cashier instead of returning this one again.
     */
    private AlertDialog cashier() {
        waitFor("the cashier", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ShadowAlertDialog.reset();
        return dialog;
    }

    private void cashierButton(int which) {
        cashier().getButton(which).performClick();
    }

    @Test
    public void roleDataIsReportedForTheSignedInAccount() throws Exception {
        GameActivity game = startYdGame();
        login(game, "ydtest01", "123456");
        String role = "{\"type\":\"createRole\",\"zoneid\":\"1\",\"zonename\":\"一区\",\"roleid\":\"r1\",\"rolename\":\"勇者\",\"rolelevel\":\"1\"}";
        // The role JSON is expected unchanged both in the role/create call, together with the
        // signed-in uid 200001, and in the "role_info" preference.
        YDAccount.getInstance().submitExtraData(role);
        waitFor("the role report", () -> server.lastCall("role/create") != null);
        YdServer.Call call = server.lastCall("role/create");
        assertTrue(call.signed);
        assertEquals("200001", call.params.get("uid"));
        assertEquals(role, call.params.get("json"));
        assertEquals(role, PreferenceUtils.getPrefString("role_info", ""));
    }

    @Test
    public void logoutAndAnotherLoginSwitchTheAccount() throws Exception {
        GameActivity game = startYdGame();
        login(game, "ydtest01", "123456");
        // Logging in while already signed in is expected to raise "switch"; a user id can be bound
        // only while an account is signed in.
        login(game, "ydtest02", "654321");
        assertNotNull(event("switch"));
        assertTrue(YDAccount.getInstance().bindGameUserId("game-7"));

        YDAccount.getInstance().logout(game);
        assertNotNull(event("switch"));
        waitFor("the logout report", () -> server.lastCall("user/logout") != null);
        assertTrue(server.lastCall("user/logout").signed);
        // The logout report carries the second account's uid 200002, not the first one.
        assertEquals("200002", server.lastCall("user/logout").params.get("uid"));
        assertFalse(YDAccount.getInstance().bindGameUserId("game-7"));
    }

    @Test
    public void exitAsksAndThenEndsTheGame() {
        GameActivity game = startYdGame();
        game.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Dialog clicks are posted, so the looper is run before checking: cancel only dismisses
        // the dialog, while confirm finishes the game and kills the process.
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(game.isFinishing());
        game.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
