/*
 * Each test starts two local HTTP servers and drives the game the way a device would, through
 * 001's splash. The yd server records the calls the SDK makes, and tests read them back with
 * lastCall. The sdk server serves 001's API. startThroughSplash returns the game only after it has
 * reported "init success". Tests then act through YDAccount, the game or 001's static listeners in
 * ConstantsListener. They read what the game was told through event, by prefix such as "login:" or
 * "pay:", and mostly parse it as JSON.
 */
package com.bravitor.account;

import static com.bravitor.account.YdTestSupport.event;
import static com.bravitor.account.YdTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;


import com.bravitor.account.example.GameActivity;
import com.bravitor.account.util.PreferenceUtils;
import com.dorrevik.activity.InnerSdkLoadActivity;
import com.dorrevik.impl.Dorrevik;
import com.dorrevik.impl.InnerLoginInfo;
import com.dorrevik.standin.SdkApiServer;
import com.dorrevik.util.ConstantsListener;
import com.u8.standin.YdServer;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * The channel modes: sdkFlag 0 (app 10001: 001's login and pay) and 2 (app 10003: 001's login,
 * YD pay). The program starts as it does on a device: 001's splash initialises 001 against its API
 * stand-in and then opens the game (CP_ACTIVITY), which initialises YDAccount.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelModeTest {
    /**
     * lastCall returns the latest recorded call to a path, with its params and whether it was
     * signed, or null before any; the waitFor loops below poll it.
     */
    private YdServer yd;
    private SdkApiServer sdk;

    @Before
    public void setUp() throws Exception {
        yd = YdTestSupport.startServer();
        sdk = new SdkApiServer().start(0);
        useSdkServer(sdk);
    }

    /**
     * Points 001 at its API stand-in, which knows this package as one of app 1001's, and drops
     * what an earlier test left in 001's statics, so 001 starts afresh.
     */
    static void useSdkServer(SdkApiServer sdk) {
        host.SdkLaunch.reset();
        sdk.data().getAsJsonObject("apps").getAsJsonObject("1001").getAsJsonArray("packages").add("com.bravitor.account");
        host.SdkLaunch.pointSdkAt(sdk);
    }

    @After
    public void tearDown() {
        // Both servers stop after every test and setUp starts new ones, so no recorded call or
        // paid order carries over to the next test.
        yd.stop();
        sdk.stop();
    }

    /** Launches 001's splash and, once 001 is ready, the game it opens, as YD game appId. */
    static GameActivity startThroughSplash(String appId, String openKey) {
        InnerSdkLoadActivity splash = Robolectric.buildActivity(InnerSdkLoadActivity.class).setup().get();
        // Polls until the splash has started its next activity. On each poll, the privacy agree
        // button is clicked if it is showing, so both a first start and a later start get through.
        waitFor("001's init to open the game", () -> {
            // the player agrees to the privacy terms 001 shows on first start
            View agree = find(splash, com.dorrevik.R.id.dcn_privacy_agree);
            if (agree != null && agree.isShown()) {
                agree.performClick();
            }
            // Peeking leaves the intent queued, so getNextStartedActivity below still takes it.
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), next.getComponent().getClassName());
        // The YD credentials go on the intent the splash built, so the game created from it starts
        // as that YD app.
        next.putExtra("appId", appId).putExtra("openKey", openKey);
        GameActivity game = Robolectric.buildActivity(GameActivity.class, next).setup().get();
        assertEquals("init success", event("init:"));
        // 001 ignores a second tap within 500 ms of the last one (Util.isFastDoubleClick), which
        // an earlier test may just have made; a player takes longer than that
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        return game;
    }

    /** A view of the activity's window or of the last dialog shown. */
    private static View find(Activity activity, int id) {
        // The activity's window is searched first, and the latest dialog only when the view is not
        // there, so a button shown in a dialog is still found.
        View view = activity.getWindow().getDecorView().findViewById(id);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (view == null && dialog != null && dialog.getWindow() != null) {
            view = dialog.getWindow().getDecorView().findViewById(id);
        }
        return view;
    }

    private GameActivity startChannelGame() {
        return startThroughSplash("10001", "ydopenkey10001");
    }

    @Test
    public void initWithChannelModeSetsUpTheChannelSdkAndActivatesTheDevice() {
        startChannelGame();
        assertNotNull(Dorrevik.getInstance());
        // sdk/switch is asserted right after start, without waiting, so it must have been sent and
        // signed by the time init was reported.
        assertTrue(yd.lastCall("sdk/switch").signed);
        // Activation ends after init, so the flag is polled; only then is the device/active call
        // checked.
        waitFor("device activation", () -> PreferenceUtils.getPrefBoolean("is_device_active", false));
        assertTrue(yd.lastCall("device/active").signed);
    }

    @Test
    public void activationOfTheChannelPathIsSeenByTheYdPath() {
        startChannelGame();
        // written through com.u8.control.PreferenceUtils, read through the account layer's one
        waitFor("device activation", () -> com.u8.control.PreferenceUtils.getPrefBoolean("is_device_active", false));
        // A second YD game, 10002, then starts in the same process on a device the channel path
        // has already activated.
        GameActivity ydGame = YdTestSupport.startGame("10002", "ydopenkey10002");
        assertEquals("init success", event("init:"));
        // without phone-state access (see YdModeTest) an active device is not asked for it
        YDAccount.getInstance().packageName = "not.installed.example";
        YDAccount.getInstance().initMySDK();
        assertEquals("init success", event("init:"));
        // No recorded permission request shows that the activation flag written through one class
        // was read through the other.
        assertNull(shadowOf(ydGame).getLastRequestedPermission());
    }

    /** What 001's login page reports when the player signs in (LoginFragment2 on success). */
    private static void channelLogin(int code, InnerLoginInfo info) {
        // Waits until 001's login page has registered its listener, then answers in its place with
        // the given code and login info.
        waitFor("001's login page", () -> ConstantsListener.sLoginListener != null);
        ConstantsListener.sLoginListener.callback(code, info);
    }

    @Test
    public void loginVerifiesTheChannelTokenAndReturnsTheYdAccount() throws Exception {
        GameActivity game = startChannelGame();
        // Cleared so channelLogin waits for the listener this login registers, not one left by an
        // earlier test.
        ConstantsListener.sLoginListener = null;
        YDAccount.getInstance().login(game);
        // Code 2000 with channel user 9001 and token tok9001: the game must get openId 9001 and a
        // key built from app 10001 and user 9001.
        channelLogin(2000, new InnerLoginInfo("9001", "", "", "tok9001", "https://ngsdk.example/check"));
        JSONObject login = new JSONObject(event("login:"));
        assertEquals("9001", login.getString("openId"));
        assertEquals("yd_yd10001_9001", login.getString("key"));
        assertFalse(login.getString("uid").isEmpty());
        assertFalse(login.getString("token").isEmpty());
        // The YD server must be asked to verify exactly the token the channel login gave.
        YdServer.Call verify = yd.lastCall("user/verify");
        assertTrue(verify.signed);
        assertEquals("tok9001", verify.params.get("token"));
        assertTrue(yd.lastCall("user/reportLogin").signed);
        // The new account's uid must appear in account_password, the JSON that holds one entry per
        // account.
        assertTrue(PreferenceUtils.getPrefString("account_password", "{}").contains(login.getString("uid")));
    }

    @Test
    public void channelLoginCancelAndRefusedTokenReachTheGame() throws Exception {
        GameActivity game = startChannelGame();
        ConstantsListener.sLoginListener = null;
        YDAccount.getInstance().login(game);
        channelLogin(2002, new InnerLoginInfo("cancel login"));
        JSONObject cancel = new JSONObject(event("login:"));
        assertEquals(2002, cancel.getInt("code"));
        assertEquals("cancel login", cancel.getString("msg"));

        // A success code with an empty token is refused: the game gets a failure JSON with
        // statusCode 401 instead of a login.
        channelLogin(2000, new InnerLoginInfo("9002", "", "", "", ""));
        JSONObject refused = new JSONObject(event("login:"));
        assertEquals(401, refused.getInt("statusCode"));
    }

    @Test
    public void payCreatesTheYdOrderAndReportsTheChannelResult() throws Exception {
        GameActivity game = startChannelGame();
        game.buyGems("cp-1", "");
        // nobody is signed in to 001, so its pay dialog answers 2001 at once
        JSONObject pay = new JSONObject(event("pay:"));
        assertEquals(2001, pay.getInt("code"));
        // The order reaches order/create as JSON text in the json parameter, even though the pay
        // itself fails afterwards.
        JSONObject order = new JSONObject(yd.lastCall("order/create").params.get("json"));
        assertEquals("650", order.getString("amount"));
        assertEquals("gem60", order.getString("productNo"));
    }

    @Test
    public void payTellsTheGameWhenTheOrderCannotBeCreated() throws Exception {
        GameActivity game = startChannelGame();
        // With the YD server stopped, order/create gets no reply, and the game must still receive
        // 2001 rather than no answer.
        yd.stop();
        game.buyGems("cp-2", "");
        assertEquals(2001, new JSONObject(event("pay:")).getInt("code"));
    }

    @Test
    public void roleDataGoesToTheYdServer() throws Exception {
        startChannelGame();
        // The Chinese zone and role names must arrive intact after UTF-8 percent-encoding. Type
        // createRole arrives as actionType 1 and gender 女 as gender 2.
        YDAccount.getInstance().submitExtraData("{\"type\":\"createRole\",\"zoneid\":\"3\",\"zonename\":\"三区\",\"roleid\":\"r3\","
                + "\"rolename\":\"勇者\",\"rolelevel\":\"5\",\"vip\":\"1\",\"power\":\"1200\",\"gender\":\"女\"}");
        // The report is sent in the background, so the test waits for it.
        waitFor("the role report", () -> yd.lastCall("role/create") != null);
        YdServer.Call call = yd.lastCall("role/create");
        assertTrue(call.signed);
        assertEquals("1", call.params.get("actionType"));
        assertEquals("三区", call.params.get("zoneName"));
        assertEquals("勇者", call.params.get("roleName"));
        assertEquals("2", call.params.get("gender"));
    }

    @Test
    public void logoutAndChannelLogoutTellTheGameToSwitch() {
        GameActivity game = startChannelGame();
        // YD's logout and 001's own logout must each leave a switch event for the game.
        YDAccount.getInstance().logout(game);
        assertNotNull(event("switch"));
        Dorrevik.getInstance().logout(game);
        assertNotNull(event("switch"));
    }

    @Test
    public void exitOpensTheChannelExitAndCancelKeepsTheGame() {
        GameActivity game = startChannelGame();
        // Cleared so the wait below sees the listener that this back press registers.
        ConstantsListener.sExitLisener = null;
        game.onBackPressed();
        waitFor("001's exit page", () -> ConstantsListener.sExitLisener != null);
        ConstantsListener.sExitLisener.callback(2002, "cancel exit.");
        assertFalse(game.isFinishing());
    }

    @Test
    public void mixedModeWithoutPhoneStateSetsUpYdPayOnThePermissionResult() {
        GameActivity game = startThroughSplash("10003", "ydopenkey10003");
        waitFor("device activation", () -> PreferenceUtils.getPrefBoolean("is_device_active", false));
        // again on a device never activated, without phone-state access (see YdModeTest)
        PreferenceUtils.setPrefBoolean("is_device_active", false);
        YDAccount.getInstance().packageName = "not.installed.example";
        YDAccount.isGetPre = false;
        YDAccount.getInstance().initMySDK();
        assertEquals(204, shadowOf(game).getLastRequestedPermission().requestCode);
        // Granting both permissions (0 is PERMISSION_GRANTED) lets init go on and activate the
        // device, which the wait below confirms.
        game.onRequestPermissionsResult(204, new String[]{"android.permission.READ_PHONE_STATE",
                "android.permission.WRITE_EXTERNAL_STORAGE"}, new int[]{0, 0});
        waitFor("device activation", () -> PreferenceUtils.getPrefBoolean("is_device_active", false));
    }

    @Test
    public void mixedModeLogsInThroughTheChannelAndPaysThroughYd() throws Exception {
        GameActivity game = startThroughSplash("10003", "ydopenkey10003");
        ConstantsListener.sLoginListener = null;
        YDAccount.getInstance().login(game);
        channelLogin(2000, new InnerLoginInfo("9003", "", "", "tok9003", ""));
        assertEquals("9003", new JSONObject(event("login:")).getString("openId"));

        game.buyGems("cp-9", "u9");
        waitFor("the cashier", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog cashier = ShadowAlertDialog.getLatestAlertDialog();
        // The server marks the newest order paid before the player confirms, so pressing the
        // positive button ends in 2000.
        yd.setPaid(yd.lastOrderNo());
        cashier.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(2000, new JSONObject(event("pay:")).getInt("code"));
        // The order was created for app 10003 on the YD server, which shows that mixed mode pays
        // through YD.
        assertEquals("10003", yd.lastCall("order/create").params.get("appID"));
    }
}
