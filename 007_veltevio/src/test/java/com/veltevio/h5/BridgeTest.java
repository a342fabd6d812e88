/*
 * Each test starts the local SDK API server and runs the launcher until the host example screen
 * exists, so every test begins with the SDK initialised and "initSdk 0" already in host.results.
 * The tests then call the host's public methods, tap dialog views found by resource id, and poll
 * with Launch.runUntil until the expected "call code" string appears. Successive SDK calls are
 * separated by waitOutDoubleClick, because the SDK drops a call that comes within 500 ms of the
 * last one. Server-side effects are read back from the recorded requests through lastCall and
 * PayHandlers.
 */
package com.veltevio.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;

import com.dorrevik.R;
import com.dorrevik.impl.Dorrevik;
import com.dorrevik.standin.PayHandlers;
import com.dorrevik.standin.SdkApiServer;
import com.dorrevik.util.ConstantsListener;
import com.dorrevik.widget.FloatView;
import com.veltevio.sdk.access.GPSDKGamePayment;
import com.veltevio.sdk.access.GPSDKPlayerInfo;
import com.veltevio.sdk.dangle.DangLeApi;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The host's calls on its channel bridge (DangLeApi), each going into 001 and back as a result code. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    /**
     * Stays null if start throws before the server is up, which is why stop checks it.
     */
    private SdkApiServer server;
    private ActivityController<HostExampleActivity> controller;
    private HostExampleActivity host;

    @Before
    public void start() throws Exception {
        // Must run before startGame: it resets statics and points the app's meta-data at this
        // server, which the launcher's init then contacts.
        server = Launch.startServer();
        controller = Launch.startGame();
        host = controller.get();
    }

    @After
    public void stop() {
        if (server != null) server.stop();
        // Runs even when start failed, so a broken test does not leave SDK statics behind for the
        // next one.
        Launch.reset();
    }

    /**
     * True as soon as the exact string, e.g. "login 0", is anywhere in host.results, and false
     * after about 20 s; an earlier identical entry would also satisfy it.
     */
    private boolean reported(String result) throws InterruptedException {
        return Launch.runUntil(() -> host.results.contains(result));
    }

    private Dialog waitForDialogWith(int id) throws InterruptedException {
        // runUntil only gives a boolean, so the dialog is looked up again; on timeout the
        // assertion names the missing view by its resource entry name.
        Launch.runUntil(() -> Launch.showingDialogWith(id) != null);
        Dialog dialog = Launch.showingDialogWith(id);
        assertNotNull("no dialog with " + host.getResources().getResourceEntryName(id), dialog);
        return dialog;
    }

    /**
     * Each field here is checked against one submitted parameter in
     * uploadPlayerInfoSubmitsTheRoleToTheSdkServer, e.g. mServerId "3" as zone_id.
     */
    private static GPSDKPlayerInfo player() {
        GPSDKPlayerInfo player = new GPSDKPlayerInfo();
        player.mServerId = "3";
        player.mServerName = "三区";
        player.mPlayerId = "p-9";
        player.mPlayerNickName = "旅人";
        player.mGameLevel = "30";
        return player;
    }

    private static GPSDKGamePayment payment() {
        GPSDKGamePayment payment = new GPSDKGamePayment();
        payment.mItemId = "gem300";
        payment.mItemName = "300 宝石";
        payment.mPaymentDes = "300 宝石";
        // The serial number "cp-order-1" is the key under which PayHandlers later marks the order
        // paid and reads its channel.
        payment.mSerialNumber = "cp-order-1";
        payment.mServerId = "3";
        payment.mServerName = "三区";
        payment.mItemPrice = 30f;
        return payment;
    }

    /** The host's login button: the player logs in with a password in 001's dialog. */
    private void logIn(String name, String password) throws Exception {
        // Keeps this login from being dropped as a double call after whatever SDK call the test
        // made just before.
        Launch.waitOutDoubleClick();
        host.login();
        Launch.typeLogin(name, password);
        assertTrue("no login; results " + host.results, reported("login 0"));
    }

    @Test
    public void initSdkReportsSuccessAndDeliversSdkLogoutsToTheHost() throws Exception {
        DangLeApi bridge = DangLeApi.getInstance();
        assertEquals("[initSdk 0]", host.results.toString());
        // The bridge's state right after initSdk, before any login.
        assertEquals(17, bridge.gp_pid);
        assertTrue(bridge.mIsInitThirdSdkSuccess);

        // a logout inside the SDK while the host's main screen is in front reaches the host at once (2)
        logIn("player01", "secret01");
        // Taken before the logout so it can be compared with the token sent to the logout
        // endpoint.
        String token = Launch.sessionToken();
        Launch.waitOutDoubleClick();
        // The logout is started inside the SDK, not through the bridge; the bridge still reports
        // it on the login listener as code 2 and forgets the uin.
        Dorrevik.getInstance().logout(host);
        assertTrue(reported("login 2"));
        assertNull(bridge.getLoggedInUin());
        assertFalse(bridge.mIsThirdSdkInnerLogout);
        assertEquals(token, server.lastCall("api/user/logout").param("token"));
    }

    @Test
    public void loginInTheSdkDialogSignsTheHostInWithTheSdkAccount() throws Exception {
        logIn("player01", "secret01");
        DangLeApi bridge = DangLeApi.getInstance();
        // "u10001" is the uin the server's account data holds for player01; the bridge keeps it
        // both as the logged-in uin and in mDataMap.
        assertEquals("u10001", bridge.getLoggedInUin());
        assertEquals("u10001", bridge.mDataMap.get("3rd_uin"));
        assertEquals(Launch.sessionToken(), bridge.mDataMap.get("3rd_loginkey"));
        assertEquals("player01", server.lastCall("api/user/login").param("username"));
    }

    @Test
    public void loginOpensTheSdkDialogAndClosingItReportsFailure() throws Exception {
        host.login();
        // Closing the dialog without logging in reports 1 and sets no uin.
        waitForDialogWith(R.id.dcn_login_close).findViewById(R.id.dcn_login_close).performClick();
        assertTrue(reported("login 1"));
        assertNull(DangLeApi.getInstance().getLoggedInUin());
    }

    @Test
    public void reLoginSignsTheHostInWithAnotherAccount() throws Exception {
        logIn("player01", "secret01");
        Launch.waitOutDoubleClick();
        host.reLogin();
        // reLogin clears the uin at once, before the second account has logged in.
        assertNull(DangLeApi.getInstance().getLoggedInUin());
        Launch.typeLogin("player02", "secret02");
        assertTrue(reported("reLogin 0"));
        assertEquals("u10002", DangLeApi.getInstance().getLoggedInUin());
    }

    @Test
    public void uploadPlayerInfoSubmitsTheRoleToTheSdkServer() throws Exception {
        logIn("player01", "secret01");
        Launch.waitOutDoubleClick();
        host.uploadPlayerInfo(player());
        assertTrue(reported("uploadPlayerInfo 0"));
        SdkApiServer.Call call = server.lastCall("api/role/submit");
        assertEquals("3", call.param("zone_id"));
        assertEquals("三区", call.param("zone_name"));
        assertEquals("p-9", call.param("role_id"));
        assertEquals("旅人", call.param("role_name"));
        assertEquals("30", call.param("role_level"));
        // Only the length is checked: a 13-digit value, the size a millisecond count has.
        assertEquals(13, call.param("role_ctime").length());
        assertEquals(Launch.sessionToken(), call.param("token"));
    }

    @Test
    public void buyWithoutOrderSignatureIsRefused() throws Exception {
        host.buy(payment(), "{}");
        // Index 0 is "initSdk 0"; the refusal is reported synchronously, so no polling is needed.
        // "{}" lacks order_sign, while the second call has it empty, and the two cases show
        // different toasts.
        assertEquals("buy 1000", host.results.get(1));
        assertEquals("支付签名出错", ShadowToast.getTextOfLatestToast());

        host.buy(payment(), "{\"order_sign\":\"\"}");
        assertEquals("buy 1000", host.results.get(2));
        assertEquals("支付签名为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buyOpensTheCashierAndLeavingItUnpaidReportsCancel() throws Exception {
        host.uploadPlayerInfo(player());
        // not logged in: 001 refuses the order (2001), reported as 1000
        Launch.waitOutDoubleClick();
        host.buy(payment(), "{\"order_sign\":\"cpsign-1\"}");
        assertTrue(reported("buy 1000"));

        logIn("player01", "secret01");
        Launch.waitOutDoubleClick();
        host.buy(payment(), "{\"order_sign\":\"cpsign-1\"}");
        // The recharge dialog comes first; only after entering it does the cashier with its cancel
        // button open.
        waitForDialogWith(R.id.dcn_recharge_enter_game).findViewById(R.id.dcn_recharge_enter_game).performClick();
        waitForDialogWith(R.id.dcn_payment_cancel_button).findViewById(R.id.dcn_payment_cancel_button).performClick();
        // Leaving the cashier unpaid reports 4.
        assertTrue(reported("buy 4"));
        // the listener of uploadPlayerInfo hears 0 whatever 001 answered (here: not logged in)
        assertEquals("[initSdk 0, uploadPlayerInfo 0, buy 1000, login 0, buy 4]", host.results.toString());
    }

    @Test
    public void buyPaidThroughAlipayInTheCashierReportsSuccess() throws Exception {
        logIn("player01", "secret01");
        Launch.waitOutDoubleClick();
        host.uploadPlayerInfo(player());
        Launch.waitOutDoubleClick();
        host.buy(payment(), "{\"order_sign\":\"cpsign-1\"}");
        WebView web = (WebView) waitForDialogWith(R.id.dcn_webview).findViewById(R.id.dcn_webview);
        // the cashier page, as the WebView fetches it (with the SDK's headers); the player taps Alipay
        ShadowWebView page = shadowOf(web);
        // Robolectric's WebView only records loadUrl, so the test waits for the URL and then
        // fetches the page itself with the recorded headers.
        assertTrue(Launch.runUntil(() -> page.getLastLoadedUrl() != null));
        HttpURLConnection c = (HttpURLConnection) new URL(page.getLastLoadedUrl()).openConnection();
        page.getLastAdditionalHttpHeaders().forEach(c::setRequestProperty);
        // Takes the first link on the page whose href contains alipayclient.do.
        Matcher alipay = Pattern.compile("href=\"([^\"]*alipayclient\\.do[^\"]*)\"").matcher(
                new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        assertTrue(alipay.find());
        // The Alipay client and the server must both treat the order as paid; setPaid returns
        // false if the server knows no such order.
        com.alipay.sdk.app.PayTask.setPaidForTest(true);
        assertTrue(PayHandlers.setPaid(server, "cp-order-1"));
        // Handing the link to the page's WebViewClient stands for the player tapping it.
        page.getWebViewClient().shouldOverrideUrlLoading(web, alipay.group(1));
        assertTrue(reported("buy 0"));
        assertEquals("alipay", PayHandlers.order(server, "cp-order-1").get("channel").getAsString());
    }

    @Test
    public void exitAsksThePlayerAndReportsTheChoice() throws Exception {
        host.exit();
        // Continuing reports 7 and leaves the host running.
        waitForDialogWith(R.id.dcn_continue_game_btn).findViewById(R.id.dcn_continue_game_btn).performClick();
        assertTrue(reported("exit 7"));
        assertFalse(host.isFinishing());

        Launch.waitOutDoubleClick();
        host.exit();
        // Leaving reports 1, and the host's report method finishes the activity on that code.
        waitForDialogWith(R.id.dcn_exit_game_btn).findViewById(R.id.dcn_exit_game_btn).performClick();
        assertTrue(reported("exit 1"));
        assertTrue(host.isFinishing());
    }

    @Test
    public void resumeAndPauseShowAndHideTheSdkIcon() throws Exception {
        logIn("player02", "secret02");
        // Pausing and resuming after login makes onResume reach the SDK with a logged-in player,
        // which shows the floating icon.
        controller.pause().resume();
        Launch.runUntil(() -> FloatView.getCurrent() != null);
        FloatView icon = FloatView.getCurrent();
        assertNotNull("no floating icon after resume", icon);
        // The icon is added to the host's own window, not to a separate one.
        assertTrue(icon.getParent() == host.getWindow().getDecorView());
        assertEquals(View.VISIBLE, icon.getVisibility());

        controller.pause();
        // Hiding is polled for rather than asserted right after pause, so it may arrive on a later
        // looper turn.
        Launch.runUntil(() -> icon.getVisibility() == View.GONE);
        assertEquals(View.GONE, icon.getVisibility());
    }
}
